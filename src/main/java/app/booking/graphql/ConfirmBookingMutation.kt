package app.booking.graphql

import app.booking.adapter.BookingInputWriter
import app.booking.adapter.ScheduleMutationAdapter
import booking.Booking as BookingFragment
import e4.a_2
import e4.d
import e4.n_2
import e4.w_2
import e4.z_2
import i4.g_2

/**
 * Schedules an existing booking for a user; the result is either the booking or an error code and
 * message.
 */
data class ConfirmBookingMutation(
    val id: String,
    val userId: String,
    val clinicAccessToken: String,
) : w_2<ConfirmBookingMutation.Data> {
    override fun d(): String = document()

    /**
     * This operation hash must be regenerated whenever the document text changes, or
     * persisted-query lookups will not match.
     */
    override fun c(): String =
        "a4cf86b9bfa809c740dd10463e22a92cd1642aa3f3e7f40cd03cb4529c9839a6"

    override fun e(): String = "ConfirmBooking"

    override fun b(): a_2<Data> = ScheduleMutationAdapter.d()

    companion object {
        fun document(): String {
            // Reasons is always sent as an empty string; only the three variables vary.
            return "mutation ConfirmBooking(\$id: String!, \$userId: String!, \$clinicAccessToken: String!) { scheduleBooking(bookingId: \$id, userId: \$userId, clinicAccessToken: \$clinicAccessToken, reasons: \"\") { __typename ... on ScheduleBooking { booking { __typename ...Booking } } ... on ErrorBooking { code message } } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
        }
    }

    override fun a(
        writer: g_2,
        customScalarAdapters: n_2,
        streamResponse: Boolean,
    ) {
        BookingInputWriter.writeBookingInput(
            writer,
            this,
            customScalarAdapters,
            streamResponse
        )
    }

    data class Data(
        val scheduleBooking: ScheduleBooking,
    ) : z_2.a_2

    /**
     * Exactly which of the two branches is set depends on __typename; the other is null.
     */
    data class ScheduleBooking(
        val __typename: String,
        val onScheduleBooking: OnScheduleBooking?,
        val onErrorBooking: OnErrorBooking?,
    )

    data class OnScheduleBooking(
        val booking: Booking,
    )

    data class OnErrorBooking(
        val code: String,
        val message: String,
    )

    /**
     * The Booking fragment fields are nested under booking rather than flattened.
     */
    data class Booking(
        val __typename: String,
        val booking: BookingFragment,
    )
}
