package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Reads the state object holding a single required key.
 */
object Booking_StateAdapter : Adapter<Booking.State> {
  private val responseNames = listOf("key")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.State {
    var key: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> key = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Without a key the state cannot be built, so the absence is reported through f_2.a.
    if (key == null) {
      f_2.a(reader, "key")
    }

    return Booking.State(
        key = key
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.State) {
    writer.name("key")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.key)

  }
}
