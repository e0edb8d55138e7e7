/*
 * Serializable payload of an email and two password fields.
 */
package requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * toActivationRequest fills both password fields with the same value.
 */
@Serializable
@SerialName("com.renletro.auth.data.api.requests.ActivationRequest")
data class ActivationRequest(
    val email: String,
    val password1: String,
    val password2: String,
)
