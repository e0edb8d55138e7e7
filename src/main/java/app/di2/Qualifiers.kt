/*
 * Defines the Koin qualifier for the app preferences store; every other function and object member
 * here calls appPrefsQualifier, so all of them resolve to the same named("app_prefs") definition.
 */
package app.di2

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * The app has one PrefsStore (the "app" preferences, see createAppModule); it is registered under
 * this qualifier.
 */
fun appPrefsQualifier(): Qualifier = named("app_prefs")

// Callers ask for that same store under these names, so each one is the same qualifier.
fun prefsQualifier(): Qualifier = appPrefsQualifier()

fun serverConfigQualifier(): Qualifier = appPrefsQualifier()

fun diQualifier(): Qualifier = appPrefsQualifier()

object DiQualifiers {
    fun prefs(): Qualifier = appPrefsQualifier()
}

/**
 * Despite its name, this object only holds two more aliases, and both return the preferences
 * qualifier.
 */
object ChannelRepository {
    fun qualifier(): Qualifier = appPrefsQualifier()

    fun module(): Qualifier = appPrefsQualifier()
}
