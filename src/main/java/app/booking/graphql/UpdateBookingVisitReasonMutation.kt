/*
 * Describes the UpdateBookingVisitReason mutation, which sets a new visit reason on a booking by
 * key. VisitReasonInputWriter writes id and visitReasonKey as variables, and
 * UpdateVisitReasonAdapter parses the result into Data. Unlike the slot mutation, the result has
 * no error branch, only __typename plus the Booking fragment. The fragment definitions follow the
 * operation in the document string because the selection spreads Booking, which in turn spreads
 * VisitReason and Provider.
 */
package app.booking.graphql

import app.booking.adapter.UpdateVisitReasonAdapter
import app.booking.adapter.VisitReasonInputWriter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

data class UpdateBookingVisitReasonMutation(
    val id: String,
    val visitReasonKey: String,
) : Mutation<UpdateBookingVisitReasonMutation.Data> {
  override fun document(): String = document

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    VisitReasonInputWriter.instance.writeTo(writer, this, customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = UpdateVisitReasonAdapter.instance.obj()

  override fun id(): String = "066eb0c06de23080c94214d2e0017642f733c849f740537b5a7115246b73b6e5"

  override fun name(): String = "UpdateBookingVisitReason"

  override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Mutation").build()).build()

  data class Data(
    val updateBookingVisitReason: UpdateBookingVisitReason,
  ) : Mutation.Data

  data class UpdateBookingVisitReason(
    val typename: String,
    val booking: booking.Booking,
  )

  companion object {
    val document: String
      get() = "mutation UpdateBookingVisitReason(${'$'}id: String!, ${'$'}visitReasonkey: String!) { updateBookingVisitReason(bookingId: ${'$'}id, visitReasonKey: ${'$'}visitReasonkey) { __typename ...Booking } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
  }
}
