/*
 * Converts one entry of a provider's payers list, with required aperoPayerId and name strings, to
 * and from JSON. fromJson accepts the two keys in any order and rejects an entry lacking either;
 * toJson writes them in list order.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object PayersListAdapter : Adapter<Provider.PayersList> {
  /**
   * Branch indices in fromJson follow this order: 0 is aperoPayerId, 1 is name.
   */
  private val responseNames = listOf("aperoPayerId", "name")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider.PayersList {
    var aperoPayerId: String? = null
    var name: String? = null

    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> aperoPayerId = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // The checks run in order, so an entry missing both fields is reported as missing
    // aperoPayerId.
    if (aperoPayerId == null) {
      missingField(reader, "aperoPayerId")
    }

    if (name == null) {
      missingField(reader, "name")
    }

    return Provider.PayersList(
        aperoPayerId = aperoPayerId, name = name
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider.PayersList) {
    writer.name("aperoPayerId")
    StringAdapter.toJson(writer, customScalarAdapters, value.aperoPayerId)

    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
  }
}
