package booking

import e4.Adapter
import e4.Adapters
import e4.CustomScalarAdapters
import e4.f_2
import i4.JsonReader
import i4.JsonWriter

/**
 * Reads the identifiers object holding a single required key.
 */
object Provider_IdentifiersAdapter : Adapter<Provider.Identifiers> {
  private val responseNames = listOf("canvas")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider.Identifiers {
    var canvas: String? = null


    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> canvas = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Without canvas the identifiers cannot be built, so the absence is reported through f_2.a.
    if (canvas == null) {
      f_2.a(reader, "canvas")
    }

    return Provider.Identifiers(
        canvas = canvas
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider.Identifiers) {
    writer.name("canvas")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.canvas)

  }
}
