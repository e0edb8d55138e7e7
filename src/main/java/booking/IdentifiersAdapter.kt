/*
 * Converts a provider's Identifiers, which hold one required canvas string, to and from JSON;
 * fromJson scans keys until none match and rejects an object without canvas.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object IdentifiersAdapter : Adapter<Provider.Identifiers> {
  private val responseNames = listOf("canvas")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider.Identifiers {
    var canvas: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        // A repeated canvas key overwrites the earlier value.
        0 -> canvas = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Without canvas the identifiers cannot be built, so the absence is reported through missingField.
    if (canvas == null) {
      missingField(reader, "canvas")
    }

    return Provider.Identifiers(
        canvas = canvas
    )
  }

  /**
   * Writes only the name and value; opening and closing the object is left to whatever wraps this
   * adapter, such as obj().
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider.Identifiers) {
    writer.name("canvas")
    StringAdapter.toJson(writer, customScalarAdapters, value.canvas)

  }
}
