/*
 * Resource ids of the UI texts, collected in one object so composables can use names like
 * Strings.Ok; each id still has to be resolved, for example with stringResource, before it is
 * shown.
 */
package strings

import com.renletro.dreemhealth.R

/**
 * The string resources the UI kit shows, by the names its composables use.
 */
object Strings {
    val Ok = R.string.ok
    val Confirm = R.string.confirm
    val NotNow = R.string.not_now
    val EnableBiometricLoginTitle = R.string.enable_biometric_login_title
    val EnableBiometricLoginMessage = R.string.enable_biometric_login_message
    val badgeNewLabel = R.string.badge_new_label
    val needHelp = R.string.need_help
    val getStarted = R.string.get_started
}
