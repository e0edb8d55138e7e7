/*
 * Holds an appointment as it arrives in JSON, with snake_case keys renamed to Kotlin fields. Every
 * value stays a raw string for the mapper to parse.
 */
package api.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppointmentResponse(
    val id: String,
    @SerialName("start_time")
    val startDate: String,
    @SerialName("end_time")
    val endDate: String,
    @SerialName("telehealth_url")
    val telehealthUrl: String?,
    @SerialName("provider")
    val providerId: String,
    @SerialName("provider_canvas_id")
    val providerCanvasId: String,
    @SerialName("cancelled_at")
    val cancelledAt: String?,
    val status: String,
)
