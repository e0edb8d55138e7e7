/*
 * Closed set of login screen actions; only EnterPassword carries data: the password text and a
 * typing flag.
 */
package app.login

sealed class LoginAction {
    data object Back : LoginAction()
    data object LogIn : LoginAction()
    data object ForgotPassword : LoginAction()
    data class EnterPassword(val password: String, val isTyping: Boolean) : LoginAction()
    data object SkipBiometricLogin : LoginAction()
    data object EnableBiometricLogin : LoginAction()
}
