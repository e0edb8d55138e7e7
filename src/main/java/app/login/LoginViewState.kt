/*
 * Immutable login screen state, built either blank or from an optional saved email/password
 * credential.
 */
package app.login

import app.auth.model.AuthCredential
import app.core.base.ViewState

data class LoginViewState(
    val email: String,
    val showEmail: Boolean,
    val password: String,
    val showPassword: Boolean,
    val canLogIn: Boolean,
    val isLoading: Boolean,
    val showEnableBiometricDialog: Boolean
) : ViewState {

    constructor() : this("", false, "", false, false, false, false)

    /**
     * No credential shows the email field; a credential prefills both fields, showing the password
     * field only when its stored password is empty.
     */
    constructor(credential: AuthCredential.EmailPassword?) : this(
        email = credential?.email ?: "",
        showEmail = credential == null,
        password = credential?.password ?: "",
        showPassword = credential?.password?.isEmpty() == true,
        canLogIn = false,
        isLoading = false,
        showEnableBiometricDialog = false
    )
}
