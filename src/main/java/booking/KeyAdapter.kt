/*
 * Reads and writes the single key field of a Provider.ProviderState for Apollo JSON, and
 * ProviderAdapter wraps it with obj() for each entry of states.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object KeyAdapter: Adapter<Provider.ProviderState> {
    private val KEY_NAMES = listOf("key")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider.ProviderState {
        var _key: String? = null
        // Reads names until selectName returns anything but 0, which is the index of key in
        // KEY_NAMES.
        while (true) {
            when (reader.selectName(KEY_NAMES)) {
                0 -> _key = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // missingField does not return, so _key is non-null below.
        if(_key == null) missingField(reader, "key")

        return Provider.ProviderState(key = _key)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider.ProviderState) {
        writer.name("key")
        StringAdapter.toJson(writer, customScalarAdapters, value.key)
    }
}
