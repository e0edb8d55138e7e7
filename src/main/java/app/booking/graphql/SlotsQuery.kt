/*
 * Describes the Slots GraphQL query for the Apollo runtime. The constructor holds the query
 * variables, SlotInputWriter writes them out as JSON, and SlotsAdapter reads the response into
 * Data, which holds Slot rows. The operation text comes from the companion document, which
 * document() returns together with a fixed operation id and name.
 */
package app.booking.graphql

import app.booking.adapter.SlotInputWriter
import app.booking.adapter.SlotsAdapter
import app.collections.CollectionUtils2
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

data class SlotsQuery(
    val bookingId: String,
    val date: Optional<String?>,
    val days: Optional<Int?>,
    val providerCanvasId: Optional<String?>,
) : Query<SlotsQuery.Data> {
  override fun document(): String = document

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    SlotInputWriter.instance.writeTo(writer, this, customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = SlotsAdapter.instance.obj()

  override fun id(): String = "fadf519677a7c8a266c065900cb673a7de49f3766884ca043af14889eea71a17"

  override fun name(): String = "Slots"

  override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()

  data class Data(
    val slots: List<Slot?>,
  ) : Query.Data {
    // Turns the list of nullable Slot entries into a List<Slot> by way of
    // CollectionUtils2.copyList.
    fun slotsCopy(): List<Slot> = CollectionUtils2.copyList(slots)
  }

  data class Slot(
    val startTime: String,
    val endTime: String,
    val availableProvidersCanvasId: List<String>,
  )

  companion object {
    val document: String
      get() = "query Slots(${'$'}bookingId: String!, ${'$'}date: String, ${'$'}days: Int, ${'$'}providerCanvasId: String) { slots(bookingId: ${'$'}bookingId, date: ${'$'}date, days: ${'$'}days, providerCanvasId: ${'$'}providerCanvasId) { startTime endTime availableProvidersCanvasId } }"
  }
}
