/*
 * State with a single flag. PasswordConfirmedState below is the same class under another name.
 */
package account.flow

import app.core.base.ViewState

/**
 * @property [showBiometricPrompt] whether the enable-biometric-login dialog is shown
 */
data class BiometricLoginViewState(
    val showBiometricPrompt: Boolean = false,
) : ViewState

typealias PasswordConfirmedState = BiometricLoginViewState
