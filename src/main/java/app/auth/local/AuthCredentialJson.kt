/*
 * Serializable JSON shape of a stored login credential; email and password may be absent.
 */
package app.auth.local

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthCredentialJson(val type: String, val email: String?, val password: String?)
