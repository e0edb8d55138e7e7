package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Reads the payer object holding a single required key.
 */
object Booking_PayerAdapter : Adapter<Booking.Payer> {
  private val responseNames = listOf("aperoPayerId")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Booking.Payer {
    var aperoPayerId: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> aperoPayerId = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A missing or absent aperoPayerId is reported through f_2.a instead of building a Payer.
    if (aperoPayerId == null) {
      f_2.a(reader, "aperoPayerId")
    }

    return Booking.Payer(
        aperoPayerId = aperoPayerId
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Booking.Payer) {
    writer.name("aperoPayerId")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.aperoPayerId)

  }
}
