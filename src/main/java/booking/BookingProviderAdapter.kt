/*
 * Reads a booking's provider in two passes over one JSON object: first __typename, then, after a
 * rewind, the full provider through ProviderAdapter. The rewind only works under a buffered
 * reader, which BookingAdapter supplies through obj(true).
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object Booking_BookingProviderAdapter : Adapter<Booking.Provider> {
  private val responseNames = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.Provider {
    var typename: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Read the same object again for the provider's own fields
    reader.rewind()
    val provider = ProviderAdapter.fromJson(reader, customScalarAdapters)

    // This check runs after ProviderAdapter has read, so a failure there surfaces before a missing
    // __typename is reported.
    if (typename == null) {
      missingField(reader, "__typename")
    }

    return Booking.Provider(
        __typename = typename, provider = provider
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.Provider) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

   // No name is written before this call, so the provider's fields land in the same object as
   // __typename.
   ProviderAdapter.toJson(writer, customScalarAdapters, value.provider)
  }
}
