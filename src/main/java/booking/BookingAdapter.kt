package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Reads and writes a Booking as one JSON object; keys may arrive in any order and unknown keys end
 * the field loop.
 */
object BookingAdapter : Adapter<Booking> {
  private val responseNames = listOf("id", "visitReason", "provider", "startTime", "endTime", "payer", "state")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking {
    var id: String? = null
    var visitReason: Booking.VisitReason? = null
    var provider: Booking.Provider? = null
    var startTime: String? = null
    var endTime: String? = null
    var payer: Booking.Payer? = null
    var state: Booking.State? = null

    while (true) {
      // selectName returns the index into responseNames, so reordering that list requires
      // renumbering these branches.
      when (reader.selectName(responseNames)) {
        0 -> id = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        // Buffered, because these adapters rewind the reader
        1 -> visitReason = Booking_VisitReasonAdapter.obj(true).fromJson(reader, customScalarAdapters)
        // Buffered like visitReason, because the provider adapter rewinds the reader; null JSON
        // yields a null provider.
        2 -> provider = Adapters.nullable(Booking_BookingProviderAdapter.obj(true)).fromJson(reader, customScalarAdapters)
        3 -> startTime = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> endTime = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
        5 -> payer = Adapters.nullable(Booking_PayerAdapter.obj()).fromJson(reader, customScalarAdapters)
        6 -> state = Adapters.nullable(Booking_StateAdapter.obj()).fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // id and visitReason are the only required fields; the others stay null when absent.
    if (id == null) {
      f_2.a(reader, "id")
    }

    if (visitReason == null) {
      f_2.a(reader, "visitReason")
    }

    // The null checks above ensure id and visitReason are non-null here.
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
   * Writes every field, including nulls, in responseNames order, so the output always has all
   * seven keys.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking) {
    writer.name("id")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("visitReason")
    Booking_VisitReasonAdapter.obj(true).toJson(writer, customScalarAdapters, value.visitReason)

    writer.name("provider")
    Adapters.nullable(Booking_BookingProviderAdapter.obj(true)).toJson(writer, customScalarAdapters, value.provider)

    writer.name("startTime")
    Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.startTime)

    writer.name("endTime")
    Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.endTime)

    writer.name("payer")
    Adapters.nullable(Booking_PayerAdapter.obj()).toJson(writer, customScalarAdapters, value.payer)

    writer.name("state")
    Adapters.nullable(Booking_StateAdapter.obj()).toJson(writer, customScalarAdapters, value.state)
  }
}
