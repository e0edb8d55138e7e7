/*
 * Holds a user's id together with the access and refresh tokens issued for them.
 */
package app.auth.model

import app.common.JwtToken
import app.common.Uuid

data class AuthToken(
    val userId: Uuid,
    val accessToken: JwtToken,
    val refreshToken: JwtToken
)
