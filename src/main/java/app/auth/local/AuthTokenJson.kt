/*
 * Serializable JSON shape of a stored auth token, with every field kept as a string.
 */
package app.auth.local

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthTokenJson(val userId: String, val accessToken: String, val refreshToken: String)
