/*
 * Describes the CreateBooking GraphQL mutation for Apollo, which creates an initial-appointment
 * booking for an optional payer and state. document() supplies the operation text,
 * serializeVariables delegates to CreateBookingVariablesWriter, and adapter() reads the result
 * through CreateMutationAdapter into Data and CreateBookingField.
 */
package app.booking.graphql

import app.booking.adapter.CreateBookingVariablesWriter
import app.booking.adapter.CreateMutationAdapter
import booking.Booking as BookingFragment
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

/**
 * Both variables are Apollo Optionals, so an absent value and a present null stay distinct. The
 * document declares both as nullable String, so either form is accepted.
 */
data class CreateBookingMutation(
    val payerId: Optional<String?>,
    val stateId: Optional<String?>,
) : Mutation<CreateBookingMutation.Data> {
    override fun document(): String = Companion.document()

    override fun id(): String =
        "9cf5ef7ce9bb179768f7089c17843cfc3887473d3f5a007897168a944d384a21"

    override fun name(): String = "CreateBooking"

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Mutation").build()).build()

    override fun adapter(): Adapter<Data> = CreateMutationAdapter.obj()

    companion object {
        fun document(): String {
            // The visit reason key is written into the text itself, so every instance creates the
            // same kind of booking and only payer and state vary. The Booking, Provider and
            // VisitReason fragment definitions match those in ConfirmBookingMutation, so both
            // results use one BookingFragment type.
            return "mutation CreateBooking(\$payerId: String, \$stateId: String) { createBooking(visitReasonKey: \"initial-appointment\", payer: \$payerId, state: \$stateId) { __typename ...Booking } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
        }
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        streamResponse: Boolean,
    ) {
        CreateBookingVariablesWriter.writeCreateBookingVariables(
            writer,
            this,
            customScalarAdapters,
            streamResponse
        )
    }

    data class Data(
        val createBooking: CreateBookingField,
    ) : Mutation.Data

    data class CreateBookingField(
        val __typename: String,
        val createBookingField: BookingFragment,
    )
}
