/*
 * Converts a booking's State, which holds one required key string, to and from JSON.
 * BookingAdapter reads it unbuffered through obj().nullable(), so a JSON null state gives a null
 * field, but a state object without key fails.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object Booking_StateAdapter : Adapter<Booking.State> {
  private val responseNames = listOf("key")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.State {
    var key: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> key = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Without a key the state cannot be built, so the absence is reported through missingField.
    if (key == null) {
      missingField(reader, "key")
    }

    return Booking.State(
        key = key
    )
  }

  /**
   * Only the key pair is written; the surrounding object comes from the obj() wrapper.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.State) {
    writer.name("key")
    StringAdapter.toJson(writer, customScalarAdapters, value.key)

  }
}
