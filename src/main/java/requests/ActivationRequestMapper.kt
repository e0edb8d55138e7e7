package requests

import app.auth.model.AuthCredential

/**
 * Password and confirmation always match, since both come from one credential's password.
 */
internal fun AuthCredential.EmailPassword.toActivationRequest(): ActivationRequest {
    // The same password is sent as both the password and its confirmation.
    return ActivationRequest(
        email = this.email,
        password1 = this.password,
        password2 = this.password
    )
}
