package app.booking.graphql

import app.booking.adapter.UpdateVisitReasonAdapter
import app.booking.adapter.VisitReasonInputWriter
import api.Adapters
import api.CustomScalarAdapters
import api.JsonAdapter
import api.Mutation
import api.Operation
import json.JsonWriter

/**
 * visitReasonkey is sent as the visitReasonKey argument; the casing differs between the variable
 * and the schema argument.
 */
internal data class UpdateBookingVisitReasonMutation(
    val id: String,
    val visitReasonkey: String,
) : Mutation<UpdateBookingVisitReasonMutation.Data> {
  override fun document(): String = document

  override fun serialize(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    VisitReasonInputWriter.writeTo(writer, this, customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): JsonAdapter<Data> = Adapters.objectAdapter(UpdateVisitReasonAdapter)

  override fun operationId(): String = "066eb0c06de23080c94214d2e0017642f733c849f740537b5a7115246b73b6e5"

  override fun name(): String = "UpdateBookingVisitReason"

  data class Data(
    val updateBookingVisitReason: UpdateBookingVisitReason,
  ) : Operation.Data

  /**
   * The result carries the full Booking fragment so the caller can replace its cached booking
   * without a follow-up query.
   */
  data class UpdateBookingVisitReason(
    val __typename: String,
    val booking: booking.Booking,
  )

  companion object {
    /**
     * Fragment definitions here repeat those in UpdateBookingSlotMutation; each document must be
     * self-contained.
     */
    val document: String
      get() = "mutation UpdateBookingVisitReason(${'$'}id: String!, ${'$'}visitReasonkey: String!) { updateBookingVisitReason(bookingId: ${'$'}id, visitReasonKey: ${'$'}visitReasonkey) { __typename ...Booking } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
  }
}
