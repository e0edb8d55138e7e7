/*
 * Converts a Booking to and from JSON by matching each of seven response names to a field adapter.
 * fromJson gathers values into locals and rejects a record missing id or visitReason before
 * building the Booking. toJson writes the fields back in the same order. visitReason and provider
 * use buffered object wrappers so their nested adapters can reread the object.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

object BookingAdapter : Adapter<Booking> {
  /**
   * selectName returns a position in this list, and the when branches in fromJson are keyed by
   * those positions, so reordering names means renumbering the branches.
   */
  private val responseNames = listOf("id", "visitReason", "provider", "startTime", "endTime", "payer", "state")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking {
    var id: String? = null
    var visitReason: Booking.VisitReason? = null
    var provider: Booking.Provider? = null
    var startTime: String? = null
    var endTime: String? = null
    var payer: Booking.Payer? = null
    var state: Booking.State? = null

    // Keys may arrive in any order, and a repeated key overwrites the earlier value; the loop ends
    // once selectName yields no listed index.
    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        // Buffered, because these adapters rewind the reader
        1 -> visitReason = Booking_VisitReasonAdapter.obj(true).fromJson(reader, customScalarAdapters)
        2 -> provider = Booking_BookingProviderAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        3 -> startTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> endTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // Unbuffered, since these nested adapters read straight through without rewinding.
        5 -> payer = Booking_PayerAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        6 -> state = Booking_StateAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // missingField never returns, which lets the compiler treat id and visitReason as non-null
    // when the Booking is built below.
    if (id == null) {
      missingField(reader, "id")
    }

    if (visitReason == null) {
      missingField(reader, "visitReason")
    }

    return Booking(
        id = id,
        visitReason = visitReason,
        provider = provider,
        startTime = startTime,
        endTime = endTime,
        payer = payer,
        state = state
            )
  }

  /**
   * Object start and end come from the wrapping adapter; the nullable() wrappers write a JSON null
   * for a null provider, payer or state.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("visitReason")
    Booking_VisitReasonAdapter.obj(true).toJson(writer, customScalarAdapters, value.visitReason)

    writer.name("provider")
    Booking_BookingProviderAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.provider)

    writer.name("startTime")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.startTime)

    writer.name("endTime")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.endTime)

    writer.name("payer")
    Booking_PayerAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.payer)

    writer.name("state")
    Booking_StateAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.state)
  }
}
