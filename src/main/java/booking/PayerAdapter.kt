/*
 * Converts a booking's Payer, which holds only aperoPayerId, to and from JSON. BookingAdapter
 * wraps it in obj().nullable(), so a JSON null payer yields a null field, while a payer object
 * lacking aperoPayerId makes fromJson fail.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object Booking_PayerAdapter : Adapter<Booking.Payer> {
  private val responseNames = listOf("aperoPayerId")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.Payer {
    var aperoPayerId: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> aperoPayerId = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A missing or absent aperoPayerId is reported through missingField instead of building a Payer.
    if (aperoPayerId == null) {
      missingField(reader, "aperoPayerId")
    }

    return Booking.Payer(
        aperoPayerId = aperoPayerId
    )
  }

  /**
   * Writes aperoPayerId without opening an object; the obj() wrapper in BookingAdapter does that.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.Payer) {
    writer.name("aperoPayerId")
    StringAdapter.toJson(writer, customScalarAdapters, value.aperoPayerId)

  }
}
