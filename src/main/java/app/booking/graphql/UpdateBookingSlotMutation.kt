/*
 * Describes the UpdateBookingSlot mutation, which moves a booking to a new start time and can also
 * take a provider. UpdateBookingInputWriter writes the constructor fields as variables, and
 * UpdateSlotAdapter parses the reply into Data. The updateSlot result in Data is either an error
 * branch or an updated-booking branch. The document string adds the VisitReason, Provider and
 * Booking fragments after the operation because the selection spreads them.
 */
package app.booking.graphql

import app.booking.adapter.UpdateBookingInputWriter
import app.booking.adapter.UpdateSlotAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

data class UpdateBookingSlotMutation(
    val id: String,
    val startTime: String,
    val providerCanvasId: Optional<String?>,
) : Mutation<UpdateBookingSlotMutation.Data> {
  override fun document(): String = document

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    UpdateBookingInputWriter.instance.writeTo(writer, this, customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = UpdateSlotAdapter.instance.obj()

  override fun id(): String = "7e314a790cc5f9b901540aab0f817707750d13050ef722fc267e7f13c04577b9"

  override fun name(): String = "UpdateBookingSlot"

  override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Mutation").build()).build()

  data class Data(
    val updateSlot: UpdateSlot,
  ) : Mutation.Data

  /**
   * typename carries the returned __typename. The document selects code and message only on
   * ErrorBooking and booking only on UpdateBooking, so these two nullable fields stand for those
   * branches.
   */
  data class UpdateSlot(
    val typename: String,
    val onErrorBooking: OnErrorBooking?,
    val onUpdateBooking: OnUpdateBooking?,
  )

  data class OnErrorBooking(
    val code: String,
    val message: String,
  )

  data class OnUpdateBooking(
    val booking: Booking,
  )

  data class Booking(
    val typename: String,
    val booking: booking.Booking,
  )

  companion object {
    val document: String
      get() = "mutation UpdateBookingSlot(${'$'}id: String!, ${'$'}startTime: String!, ${'$'}providerCanvasId: String) { updateSlot(bookingId: ${'$'}id, startTime: ${'$'}startTime, providerCanvasId: ${'$'}providerCanvasId) { __typename ... on ErrorBooking { code message } ... on UpdateBooking { booking { __typename ...Booking } } } }  fragment VisitReason on VisitReason { id key name duration }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }  fragment Booking on Booking { id visitReason { __typename ...VisitReason } provider { __typename ...Provider } startTime endTime payer { aperoPayerId } state { key } }"
  }
}
