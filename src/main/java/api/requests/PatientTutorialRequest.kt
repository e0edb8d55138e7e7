/*
 * Serializable body carrying when each tutorial was seen, under snake_case keys.
 */
package api.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both timestamps are optional strings that default to null.
 */
@Serializable
data class PatientTutorialRequest(
    @SerialName("tutorial_access_documents_seen_at") val accessDocumentsSeenAt: String? = null,
    @SerialName("tutorial_join_call_seen_at") val joinCallSeenAt: String? = null,
)
