package requests

import app.auth.model.AuthCredential

// Map the email/password credentials to a token request
internal fun AuthCredential.EmailPassword.toTokenRequest(): TokenRequest {
    // Fields are copied as given, with no trimming or validation.
    return TokenRequest(email = this.email, password = this.password)
}
