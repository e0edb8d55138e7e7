package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Decodes one provider object twice: once for __typename, then again after rewinding for the
 * provider's own fields.
 */
object Booking_BookingProviderAdapter : Adapter<Booking.Provider> {
  private val responseNames = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.Provider {
    var typename: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Read the same object again for the provider's own fields
    reader.rewind()
    val provider = ProviderAdapter.fromJson(reader, customScalarAdapters)

    // The check runs after the second pass, so the provider is decoded even when __typename is
    // missing.
    if (typename == null) {
      f_2.a(reader, "__typename")
    }

    return Booking.Provider(
        __typename = typename, provider = provider
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.Provider) {
    writer.name("__typename")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

   // Fields go into the same object as __typename, so no separate name is written.
   ProviderAdapter.toJson(writer, customScalarAdapters, value.provider)
  }
}
