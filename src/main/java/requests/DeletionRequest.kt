/*
 * Serializable payload carrying only a reason string.
 */
package requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName names the type, not the field keys.
 */
@Serializable
@SerialName("com.renletro.auth.data.api.requests.DeletionRequest")
data class DeletionRequest(
    val reason: String
)
