/*
 * Records when each tutorial was seen. Both fields default to null, so JSON that lacks those keys
 * still deserializes.
 */
package api.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatientTutorialResponse(
    @SerialName("tutorial_access_documents_seen_at") val accessDocumentsSeenAt: String? = null,
    @SerialName("tutorial_join_call_seen_at") val joinCallSeenAt: String? = null
)
