/*
 * Converts the provider field of ProvidersQuery to and from ProviderField, which pairs the
 * object's __typename with a payload that ProviderAdapter reads from the same JSON object. Reading
 * scans once for __typename, rewinds, and lets ProviderAdapter parse the object from the
 * beginning. Writing emits __typename first and then the payload's fields into the object the
 * caller has opened.
 */
package app.booking.adapter

import app.booking.graphql.ProvidersQuery
import booking.ProviderAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

class TypenamedValueAdapter private constructor() : Adapter<ProvidersQuery.ProviderField> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ProvidersQuery.ProviderField {
        var typeName: String? = null

        while (true) {
            when (reader.selectName(TypenamedValueAdapter.keys)) {
                0 -> typeName = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Decode the payload
        reader.rewind()
        // The rewind just before this call needs a reader that can return to the start of the
        // object, such as the buffered one that obj(true) provides. Without it, the rewind fails.
        val value = ProviderAdapter.fromJson(reader, customScalarAdapters)

        return ProvidersQuery.ProviderField(
                typename = typeName ?: missingField(reader, "__typename"),
                provider = value,
        )

    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ProvidersQuery.ProviderField) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ProvidersQuery.ProviderField) {
        // Write type
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)

        // Encode the payload
        ProviderAdapter.toJson(writer, customScalarAdapters, value.provider)
    }

    companion object {
        val instance: TypenamedValueAdapter = TypenamedValueAdapter()
        private val keys = listOf("__typename")
    }
}
