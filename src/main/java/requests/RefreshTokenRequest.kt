/*
 * Serializable payload with a single token string.
 */
package requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property is encoded under the key "refresh", not refreshToken.
 */
@Serializable
@SerialName("com.renletro.auth.data.api.requests.RefreshTokenRequest")
data class RefreshTokenRequest(
    @SerialName("refresh") val refreshToken: String
)
