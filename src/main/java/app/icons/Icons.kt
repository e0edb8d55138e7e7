/*
 * Holds drawable resource ids, as plain Int values, for small label icons.
 */
package app.icons

import com.renletro.dreemhealth.R

/**
 * Small icons shown next to labels.
 */
object Icons {
    val badgeNewIcon = R.drawable.ic_badge_new
}
