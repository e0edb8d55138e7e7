/*
 * Persists the auth credential and token as JSON strings in a key-value store under two fixed
 * keys. Saving encodes through the mappers; reading decodes and maps back, giving null when the
 * key is absent or its JSON doesn't parse.
 */
package app.auth.local

import app.auth.model.AuthCredential
import app.auth.model.AuthToken
import app.storage.KeyValueStore
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class AuthRepository(private val store: KeyValueStore) {
    fun clear() = store.clear()

    fun getCredential(): AuthCredential? = store.get("auth_credential")?.let {
        // Only the decoding is caught, so a mapping failure such as an unsupported credential type
        // still throws.
        runCatching { Json.decodeFromString<AuthCredentialJson>(it) }.getOrNull()?.toCredential()
    }

    fun getToken(): AuthToken? = store.get("auth_token")?.let {
        runCatching { Json.decodeFromString<AuthTokenJson>(it) }.getOrNull()?.toToken()
    }

    fun hasCredential(): Boolean = store.contains("auth_credential")

    fun hasToken(): Boolean = store.contains("auth_token")

    fun saveCredential(credential: AuthCredential) =
        store.put("auth_credential", Json.encodeToString(credential.toCredentialJson()))

    fun saveToken(authToken: AuthToken) =
        store.put("auth_token", Json.encodeToString(authToken.toTokenJson()))
}
