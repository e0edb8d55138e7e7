package app.auth.di

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * The auth module's key-value store is registered under this qualifier, and the signed-in
 * session's user id under the same one.
 */
fun authQualifier(): Qualifier = named("auth")

// The user id of the session is asked for under this name too; it is the same qualifier.
fun uuidQualifier(): Qualifier = authQualifier()
