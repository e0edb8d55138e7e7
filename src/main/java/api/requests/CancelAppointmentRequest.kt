/*
 * Builds the serializable body of an appointment cancellation. The secondary constructor turns a
 * Uuid user, the current time and a reason into the strings sent under the keys user, cancelled_at
 * and cancellation_reason.
 */
package api.requests

import app.common.Uuid
import app.model.Appointment
import datetime.ZonedDateTimeValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "com.example.clinicapp.data.api.requests.CancelAppointmentRequest")
data class CancelAppointmentRequest(
    @SerialName(value = "user") val userId: String,
    @SerialName(value = "cancelled_at") val date: String,
    @SerialName(value = "cancellation_reason") val reason: String,
) {
    /**
     * The timestamp comes from ZonedDateTimeValue.now() when this object is built, and the reason
     * is sent as its code string.
     */
    constructor(userId: Uuid, reason: Appointment.CancellationReason) : this(
        userId = userId.toString(),
        date = ZonedDateTimeValue.now().toString(),
        reason = reason.code,
    )
}
