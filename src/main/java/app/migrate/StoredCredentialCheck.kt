/*
 * Reports whether credentials are stored and makes sure an auth scope exists whenever they are.
 */
package app.migrate

import app.auth.di.createAuthScope
import app.auth.di.getAuthScopeOrNull
import app.auth.domain.CredentialRepository
import app.task.ValueTask
import org.koin.core.component.inject

class StoredCredentialCheck : ValueTask<Unit, Boolean>() {

    private val credentialStore: CredentialRepository by inject()

    override suspend fun run(param: Unit): Boolean {
        val hasCredentials = credentialStore.hasStoredCredentials()

        // A new scope is created only when credentials exist and no scope is open yet.
        if (hasCredentials && getAuthScopeOrNull(this) == null) {
            createAuthScope(this)
        }

        return hasCredentials
    }
}
