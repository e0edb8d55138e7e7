package app.booking.graphql

import app.booking.adapter.CreateBookingVariablesWriter
import app.booking.adapter.CreateMutationAdapter
import booking.Booking as BookingFragment
import e4.B_2
import e4.a_2
import e4.d
import e4.n_2
import e4.w_2
import e4.z_2
import i4.g_2

/**
 * Payer and state are optional inputs; the visit reason is fixed in the document to the initial
 * appointment.
 */
data class CreateBookingMutation(
    val payerId: B_2<String?>,
    val stateId: B_2<String?>,
) : w_2<CreateBookingMutation.Data> {
    override fun d(): String = document()

    /**
     * Must match the document text exactly; any edit to the query needs a new hash.
     */
    override fun c(): String =
        "9cf5ef7ce9bb179768f7089c17843cfc3887473d3f5a007897168a944d384a21"

    override fun e(): String = "CreateBooking"

    override fun b(): a_2<Data> = CreateMutationAdapter.d()

    companion object {
        fun document(): String {
            // All three fragments must be kept because Booking refers to VisitReason and Provider.
            return "mutation CreateBooking(\$payerId: String, \$stateId: String) { createBooking(visitReasonKey: \"initial-appointment\", payer: \$payerId, state: \$stateId) { __typename ...Booking } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
        }
    }

    override fun a(
        writer: g_2,
        customScalarAdapters: n_2,
        streamResponse: Boolean,
    ) {
        CreateBookingVariablesWriter.writeCreateBookingVariables(
            writer,
            this,
            customScalarAdapters,
            streamResponse
        )
    }

    /**
     * createBooking is non-null here, so a null result fails parsing rather than returning empty
     * data.
     */
    data class Data(
        val createBooking: CreateBooking,
    ) : z_2.a_2

    data class CreateBooking(
        val __typename: String,
        val booking: BookingFragment,
    )
}
