/*
 * Serializable payload pairing an email with a password.
 */
package requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With no overrides, the property names are the encoded keys.
 */
@Serializable
@SerialName("com.renletro.auth.data.api.requests.TokenRequest")
data class TokenRequest(
    val email: String,
    val password: String
)
