/*
 * Describes the ConfirmBooking GraphQL mutation for Apollo. Each instance carries the three
 * variable values, and document() supplies the operation text together with its fragments.
 * serializeVariables hands the writing of those variables to BookingInputWriter. adapter() reads
 * the response through ScheduleMutationAdapter into the nested Data classes, and that response
 * holds either a booking or an error code and message.
 */
package app.booking.graphql

import app.booking.adapter.BookingInputWriter
import app.booking.adapter.ScheduleMutationAdapter
import booking.Booking as BookingFragment
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

data class ConfirmBookingMutation(
    val bookingId: String,
    val userId: String,
    val clinicToken: String,
) : Mutation<ConfirmBookingMutation.Data> {
    override fun document(): String = Companion.document()

    override fun id(): String =
        "a4cf86b9bfa809c740dd10463e22a92cd1642aa3f3e7f40cd03cb4529c9839a6"

    override fun name(): String = "ConfirmBooking"

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Mutation").build()).build()

    override fun adapter(): Adapter<Data> = ScheduleMutationAdapter.obj()

    companion object {
        fun document(): String {
            // The operation declares $id, $userId and $clinicAccessToken, so the values of
            // bookingId, userId and clinicToken must be written under those GraphQL names, not
            // under the Kotlin property names. The Booking fragment embeds the VisitReason and
            // Provider fragments, so all three definitions have to travel in the same string.
            return "mutation ConfirmBooking(\$id: String!, \$userId: String!, \$clinicAccessToken: String!) { scheduleBooking(bookingId: \$id, userId: \$userId, clinicAccessToken: \$clinicAccessToken, reasons: \"\") { __typename ... on ScheduleBooking { booking { __typename ...Booking } } ... on ErrorBooking { code message } } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
        }
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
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
    ) : Mutation.Data

    /**
     * The document selects booking only on ScheduleBooking and selects code and message only on
     * ErrorBooking. Callers therefore check which of the two nullable branches is set rather than
     * assume a booking came back.
     */
    data class ScheduleBooking(
        val __typename: String,
        val onScheduleBooking: OnScheduleBooking?,
        val onErrorBooking: OnErrorBooking?,
    )

    data class OnScheduleBooking(
        val booking: BookingField,
    )

    data class OnErrorBooking(
        val code: String,
        val message: String,
    )

    data class BookingField(
        val __typename: String,
        val bookingField: BookingFragment,
    )
}
