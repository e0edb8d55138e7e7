/*
 * Converts the top-level data of ProvidersQuery, a single providers array. The array is handled by
 * a chain of Apollo adapters built around TypenamedValueAdapter.instance. The order of the chain
 * decides the JSON shape: list() wraps nullable(), which wraps obj(true). That makes providers a
 * non-null array whose entries may each be null or an object.
 */
package app.booking.adapter

import app.booking.graphql.ProvidersQuery
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

object ProvidersAdapter : Adapter<ProvidersQuery.Data> {
    private val RESPONSE_NAMES = listOf("providers")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ProvidersQuery.Data {
        // The outer null means only that the key was not seen yet. The inner nullability belongs
        // to the individual list entries.
        var providers: List<ProvidersQuery.ProviderField?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Providers are read as a list of wrapped TypenamedValueAdapter items, with nullable applied
                // around each element.
                0 -> providers = TypenamedValueAdapter.instance.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // An empty array is a valid value and yields an empty list. Only a missing key makes
        // missingField fail the parse.
        return ProvidersQuery.Data(
            providers = providers ?: missingField(reader, "providers")
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ProvidersQuery.Data
    ) {
        writeProviders(writer, customScalarAdapters, value)
    }

    fun writeProviders(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ProvidersQuery.Data
    ) {
        writer.name("providers")
        // Uses the same chain as fromJson, so null entries in the list are written as JSON nulls
        // in the same positions.
        TypenamedValueAdapter.instance.obj(true).nullable().list().toJson(writer, customScalarAdapters, value.providers)
    }
}
