package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Reads one payers list entry holding two required keys, in any order.
 */
object Provider_PayersListAdapter : Adapter<Provider.PayersList> {
  private val responseNames = listOf("aperoPayerId", "name")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider.PayersList {
    var aperoPayerId: String? = null
    var name: String? = null

    while (true) {
      // The branch index follows responseNames, so keep the list and branches aligned.
      when (reader.selectName(responseNames)) {
        0 -> aperoPayerId = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Both keys are required; a missing aperoPayerId is reported before name is checked.
    if (aperoPayerId == null) {
      f_2.a(reader, "aperoPayerId")
    }

    if (name == null) {
      f_2.a(reader, "name")
    }

    return Provider.PayersList(
        aperoPayerId = aperoPayerId, name = name
    )
  }

  /**
   * Writes both keys in responseNames order.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider.PayersList) {
    writer.name("aperoPayerId")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.aperoPayerId)

    writer.name("name")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)
  }
}
