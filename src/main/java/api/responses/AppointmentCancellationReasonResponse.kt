/*
 * Holds a serializable cancellation reason as received from the API.
 */
package api.responses

import kotlinx.serialization.Serializable

@Serializable
data class AppointmentCancellationReasonResponse(
    val code: String,
    val name: String,
    val description: String,
)
