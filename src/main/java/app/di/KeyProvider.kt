/*
 * Returns the current session key on each call, or null.
 */
package app.di

/**
 * Gives the current session's key when asked, so a holder never keeps a key that has changed since.
 */
fun interface KeyProvider {
    fun getKey(): String?
}
