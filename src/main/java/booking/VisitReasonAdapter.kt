package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Decodes one visit reason object twice: first for __typename, then after rewinding for the fields
 * read by VisitReasonTypeAdapter.
 */
object Booking_VisitReasonAdapter : Adapter<Booking.VisitReason> {
  private val responseNames = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.VisitReason {
    var typename: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Read the same object again for the visit reason's own fields
    reader.rewind()
    val visitReason = VisitReasonTypeAdapter.fromJson(reader, customScalarAdapters)

    // __typename is checked only after both passes over the object.
    if (typename == null) {
      f_2.a(reader, "__typename")
    }

    return Booking.VisitReason(
        __typename = typename, visitReason = visitReason
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.VisitReason) {
    writer.name("__typename")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // Written into the same object as __typename rather than under a nested key.
    VisitReasonTypeAdapter.toJson(writer, customScalarAdapters, value.visitReason)
  }
}
