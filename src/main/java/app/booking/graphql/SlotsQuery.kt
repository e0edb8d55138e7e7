package app.booking.graphql

import app.booking.adapter.SlotInputWriter
import app.booking.adapter.SlotsAdapter
import api.Adapters
import api.CustomScalarAdapters
import api.JsonAdapter
import api.Operation
import api.Optional
import api.Query
import json.JsonWriter
import util.CollectionUtils2

/**
 * Each Optional field is written as a variable only when present, so an absent date, days or
 * providerCanvasId is omitted from the request rather than sent as null.
 */
internal data class SlotsQuery(
    val bookingId: String,
    val date: Optional<String?>,
    val days: Optional<Int?>,
    val providerCanvasId: Optional<String?>,
) : Query<SlotsQuery.Data> {
  override fun document(): String = document

  override fun serialize(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    SlotInputWriter.writeTo(writer, this, customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): JsonAdapter<Data> = Adapters.objectAdapter(SlotsAdapter)

  override fun operationId(): String = "fadf519677a7c8a266c065900cb673a7de49f3766884ca043af14889eea71a17"

  override fun name(): String = "Slots"

  data class Data(
    val slots: List<Slot?>,
  ) : Operation.Data {
    /**
     * slots may contain null entries; the copy is declared as List<Slot>, so callers get non-null
     * elements.
     */
    fun slotsCopy(): List<Slot> = CollectionUtils2.copyList(slots)
  }

  data class Slot(
    val startTime: String,
    val endTime: String,
    val availableProvidersCanvasId: List<String?>,
  )

  companion object {
    /**
     * Variable names here must match the keys SlotInputWriter emits, or the server rejects the
     * request.
     */
    val document: String
      get() = "query Slots(${'$'}bookingId: String!, ${'$'}date: String, ${'$'}days: Int, ${'$'}providerCanvasId: String) { slots(bookingId: ${'$'}bookingId, date: ${'$'}date, days: ${'$'}days, providerCanvasId: ${'$'}providerCanvasId) { startTime endTime availableProvidersCanvasId } }"
  }
}
