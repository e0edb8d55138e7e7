/*
 * Converts one time slot of SlotsQuery between JSON and SlotsQuery.Slot. A slot holds a start
 * time, an end time and the list of provider canvas ids available for that slot. SlotsAdapter
 * calls this adapter once per array element inside obj(), which supplies the surrounding object
 * braces. Writing emits the three fields in the order of keys.
 */
package app.booking.adapter

import app.booking.graphql.SlotsQuery
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField

class TimeSlotAdapter private constructor() : Adapter<SlotsQuery.Slot> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SlotsQuery.Slot {
        var startTime: String? = null
        var endTime: String? = null
        var availableProvidersCanvasId: List<String>? = null

        // Each index matches a position in keys: 0 is startTime, 1 is endTime and 2 is
        // availableProvidersCanvasId. Both times are kept as raw strings and are not parsed.
        while (true) {
            when (reader.selectName(TimeSlotAdapter.keys)) {
                0 -> startTime = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> endTime = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> availableProvidersCanvasId = StringAdapter.list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // All three fields are required. They are checked in this order, and the first one missing
        // makes missingField throw. An empty provider array is accepted as an empty list.
        return SlotsQuery.Slot(
                startTime = startTime ?: missingField(reader, "startTime"),
                endTime = endTime ?: missingField(reader, "endTime"),
                availableProvidersCanvasId = availableProvidersCanvasId ?: missingField(reader, "availableProvidersCanvasId"),
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SlotsQuery.Slot) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SlotsQuery.Slot) {
        writer.name("startTime")
        StringAdapter.toJson(writer, customScalarAdapters, value.startTime)

        writer.name("endTime")
        StringAdapter.toJson(writer, customScalarAdapters, value.endTime)

        writer.name("availableProvidersCanvasId")
        StringAdapter.list().toJson(writer, customScalarAdapters, value.availableProvidersCanvasId)
    }

    companion object {
        val instance: TimeSlotAdapter = TimeSlotAdapter()
        private val keys = listOf("startTime", "endTime", "availableProvidersCanvasId")
    }
}
