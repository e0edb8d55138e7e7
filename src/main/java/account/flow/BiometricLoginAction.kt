/*
 * Three actions without data, each a singleton data object.
 */
package account.flow

sealed class BiometricLoginAction {
    data object EnableBiometricLogin : BiometricLoginAction()
    data object SkipBiometricLogin : BiometricLoginAction()
    data object Next : BiometricLoginAction()
}
