/*
 * Decodes and encodes the top-level data of SlotsQuery, whose single field slots is a list of time
 * slots parsed one element at a time by TimeSlotAdapter. The adapter chain works from the inside
 * out: obj() handles each element's JSON object, nullable() lets an element be JSON null, and
 * list() handles the surrounding array.
 */
package app.booking.adapter

import app.booking.graphql.SlotsQuery
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

class SlotsAdapter private constructor() : Adapter<SlotsQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SlotsQuery.Data {
        var slots: List<SlotsQuery.Slot?>? = null
        
        while (true) {
            when (reader.selectName(SlotsAdapter.keys)) {
                0 -> slots = TimeSlotAdapter.instance.obj().nullable().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        
        // The list itself is required, so a missing slots key throws through missingField. An
        // empty array yields an empty list, and null entries stay null inside it.
        return SlotsQuery.Data(
            slots = slots ?: missingField(reader, "slots")
        )
    }
    
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SlotsQuery.Data) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SlotsQuery.Data) {
        writer.name("slots")
        TimeSlotAdapter.instance.obj().nullable().list().toJson(writer, customScalarAdapters, value.slots)
    }

    companion object {
        val instance: SlotsAdapter = SlotsAdapter()
        private val keys = listOf("slots")
    }
}
