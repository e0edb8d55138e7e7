/*
 * Reads a booking's visit reason in two passes over one JSON object: __typename first, then, after
 * a rewind, the full object through VisitReasonTypeAdapter. The rewind needs the buffered reader
 * that BookingAdapter sets up with obj(true).
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object Booking_VisitReasonAdapter : Adapter<Booking.VisitReason> {
  private val responseNames = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.VisitReason {
    var typename: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Read the same object again for the visit reason's own fields
    reader.rewind()
    val visitReason = VisitReasonTypeAdapter.fromJson(reader, customScalarAdapters)

    // This check runs only after the second pass, so an error from VisitReasonTypeAdapter is
    // reported before a missing __typename.
    if (typename == null) {
      missingField(reader, "__typename")
    }

    return Booking.VisitReason(
        __typename = typename, visitReason = visitReason
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.VisitReason) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // With no name written first, these fields share the object that holds __typename.
    VisitReasonTypeAdapter.toJson(writer, customScalarAdapters, value.visitReason)
  }
}
