/*
 * ConnectStatusMapper turns each of these into the LoadStatus of the same name.
 */
package app.push

/**
 * Outcome of a push token registration: registered, kept until the user has logged in, or failed.
 */
enum class PushTokenStatus {
    SUCCESS,
    PENDING,
    ERROR
}
