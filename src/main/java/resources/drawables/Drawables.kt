/*
 * Exposes the logo drawable's resource id through a Kotlin object.
 */
package resources.drawables

import com.renletro.dreemhealth.R

/**
 * The drawable resources the start screens show, by the names their composables use.
 */
object Drawables {
    val logo = R.drawable.logo
}
