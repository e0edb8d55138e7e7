/*
 * Converts a VisitReasonType to and from Apollo JSON. fromJson gathers the four fields in any
 * order and demands all of them, and toJson writes them back in FIELD_NAMES order. Neither method
 * opens or closes the JSON object itself.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object VisitReasonTypeAdapter: Adapter<VisitReasonType> {
    /**
     * The index of each name in this list is what selectName returns and what the when branches
     * key on.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "key", "name", "duration")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitReasonType {
        var _id: String? = null
        var _key: String? = null
        var _name: String? = null
        var _duration: Int? = null

        // Repeated names overwrite earlier values, and any index other than 0..3 ends the loop.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _key = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
                // duration goes through IntAdapter, not the StringAdapter used for the string fields, and
                // the write side matches.
                3 -> _duration = IntAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // All four fields are required; missingField throws, which lets the constructor below take
        // the non-null values.
        if(_id == null) missingField(reader, "id")
        if(_key == null) missingField(reader, "key")
        if(_name == null) missingField(reader, "name")
        if(_duration == null) missingField(reader, "duration")

        return VisitReasonType(
            id = _id,
            key = _key,
            name = _name,
            duration = _duration
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: VisitReasonType
    ) {
        // Names are written in the same order as FIELD_NAMES, with no nulls, since every property
        // is non-null.
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("key")
        StringAdapter.toJson(writer, customScalarAdapters, value.key)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("duration")
        IntAdapter.toJson(writer, customScalarAdapters, value.duration)
    }
}
