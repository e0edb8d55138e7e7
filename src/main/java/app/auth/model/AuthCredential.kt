/*
 * Two ways a user can sign in: email with password, or biometrics.
 */
package app.auth.model

sealed class AuthCredential {
    data class EmailPassword(val email: String, val password: String) : AuthCredential()
    data object BiometricId : AuthCredential()
}
