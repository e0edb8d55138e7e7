package api.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "com.example.clinicapp.data.api.requests.CompleteAppointmentRequest")
data class CompleteAppointmentRequest(
    @SerialName(value = "user") val userId: String,
) {
    // Always sent as "fulfilled"; not part of equals, hashCode or toString.
    private val status: String = "fulfilled"
}
