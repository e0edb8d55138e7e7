/*
 * All helpers share one scope id, so at most one session scope exists at a time. createAuthScope
 * is the only way to open it, and every opener goes through it. finishDelayedJob is the only way
 * to close it. The lookups return null and never create a scope.
 */
package app.auth.di

import app.common.Uuid
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

/**
 * The signed-in session is one Koin scope: it is opened after a login (or at start when
 * credentials are stored) and closed on sign-out. Its definitions (the user id and what needs it)
 * are declared for AuthDi.sessionQualifier().
 */
private const val AUTH_SCOPE_ID = "auth_session"

/**
 * Opens the session scope, or returns the one already open. The user id is read at once, so a
 * missing or broken token fails here and not at the first request.
 */
fun createAuthScope(component: KoinComponent): Scope {
    // getOrCreateScope reuses an open scope, so a second call keeps the user id already stored in
    // it.
    val scope = component.getKoin().getOrCreateScope(AUTH_SCOPE_ID, AuthDi.sessionQualifier())
    try {
        // The value is thrown away; the call only makes the scoped definition run now and store
        // its result.
        scope.get<Uuid>(uuidQualifier())
    } catch (e: Exception) {
        // Closing on failure removes the half-made scope, so the next attempt starts fresh.
        scope.close()
        throw e
    }
    return scope
}

/**
 * authScopeOrNull below is the same lookup under another name.
 */
fun getAuthScopeOrNull(component: KoinComponent): Scope? = component.getKoin().getScopeOrNull(AUTH_SCOPE_ID)

fun authScopeOrNull(component: KoinComponent): Scope? = getAuthScopeOrNull(component)

/**
 * The open session scope, or null when nobody is signed in.
 */
fun currentScope(): Scope? = koin().getScopeOrNull(AUTH_SCOPE_ID)

/**
 * Opens the session once the credential of a newly activated account is saved.
 */
fun loadSessionModules(component: KoinComponent) {
    // Uses the Koin of the component that is passed in.
    createAuthScope(component)
}

/**
 * Opens the session after a login.
 */
fun runDelayedJob() {
    // An anonymous KoinComponent reaches the default global Koin.
    createAuthScope(object : KoinComponent {})
}

/**
 * Closes the session after sign-out; what it held (user id, clients) goes with it.
 */
fun finishDelayedJob() {
    // Does nothing when no session is open.
    koin().getScopeOrNull(AUTH_SCOPE_ID)?.close()
}

/**
 * The default context's Koin, which must be started before any helper here runs.
 */
private fun koin(): Koin = KoinPlatformTools.defaultContext().get()
