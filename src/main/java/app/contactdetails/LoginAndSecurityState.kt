/*
 * Screen state holding only the biometric switch, plus the three actions that screen can send,
 * none of which carries data.
 */
package app.contactdetails

import app.core.base.ViewState

/**
 * The switch shows off until the stored settings have loaded.
 */
data class LoginAndSecurityState(
    val biometricEnabled: Boolean = false,
) : ViewState

sealed interface LoginAndSecurityUserAction {
    data object Back : LoginAndSecurityUserAction
    data object ToggleBiometricId : LoginAndSecurityUserAction
    data object DeleteAccount : LoginAndSecurityUserAction
}
