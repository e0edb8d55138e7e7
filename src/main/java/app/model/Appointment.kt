/*
 * Models an appointment with its status, scheduled slot, provider and optional video link, plus
 * nested types for bookings, visit reasons and cancellation reasons.
 */
package app.model

import app.common.Uri2
import app.common.Uuid
import datetime.ZonedDateTimeValue
import kotlin.time.Duration

data class Appointment(
    val id: Uuid,
    val status: VisitStatus,
    val scheduledAt: Slot,
    val provider: Provider,
    val zoomUrl: Uri2?,
) {
    data class Slot(
        val dateRange: ClosedRange<ZonedDateTimeValue>,
        val availableProviders: List<Provider>?,
    ) {
        /**
         * Computed on every access as the time from the range start to its inclusive end, using
         * ZonedDateTimeValue.until.
         */
        val duration: Duration
            get() = dateRange.start.until(dateRange.endInclusive)
    }

    /**
     * payerId, provider and slot are nullable, while stateId and visitReason are always required.
     */
    data class Booking(
        val id: Uuid,
        val payerId: String?,
        val stateId: String,
        val visitReason: VisitReason,
        val provider: Provider?,
        val slot: Slot?,
    )

    data class VisitReason(
        val id: Uuid,
        val key: String,
        val name: String,
        val duration: Duration,
    )

    data class CancellationReason(
        val code: String,
        val name: String,
        val description: String,
    )

    enum class VisitStatus {
        Pending,
        Scheduled,
        Confirmed,
        Cancelled,
        Completed,
        Missed,
    }
}
