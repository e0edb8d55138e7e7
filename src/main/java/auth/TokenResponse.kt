package auth

import app.auth.model.AuthToken
import app.common.parseJwtToken
import app.common.parseUuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer of POST auth/token/: both JWTs and the id of the user they were issued for.
 */
@Serializable
data class TokenResponse(
    @SerialName("access") val accessToken: String,
    @SerialName("refresh") val refreshToken: String,
    @SerialName("user_id") val userId: String,
)

/**
 * The answer of POST auth/token/refresh/: a new access token only.
 */
@Serializable
data class RefreshTokenResponse(
    @SerialName("access") val accessToken: String,
)

/**
 * Throws if the user id is not a UUID or a token is not a JWT.
 */
fun TokenResponse.toDomain(): AuthToken = AuthToken(
    userId = userId.parseUuid(),
    accessToken = accessToken.parseJwtToken(),
    refreshToken = refreshToken.parseJwtToken(),
)
