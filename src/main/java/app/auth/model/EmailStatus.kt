/*
 * sendOtp answers with one of these three values for the address it was given.
 */
package app.auth.model

/**
 * What the server knows of an e-mail address: an activated account (Validated), an account
 * waiting for its e-mail confirmation (NotValidated), or none (NotFound).
 */
enum class EmailStatus {
    Validated,
    NotValidated,
    NotFound,
}
