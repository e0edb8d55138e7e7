/*
 * Decodes and encodes the top-level data of the slot-update mutation, whose single required field
 * updateSlot is delegated to UpdateBookingDataAdapter. The obj(true) wrapper opens the nested JSON
 * object. On read, it also buffers that object so UpdateBookingDataAdapter can rewind and parse it
 * again for each matching type.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

class UpdateSlotAdapter private constructor() : Adapter<UpdateBookingSlotMutation.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingSlotMutation.Data {
        var updateSlot: UpdateBookingSlotMutation.UpdateSlot? = null
        
        while (true) {
            when (reader.selectName(UpdateSlotAdapter.keys)) {
                0 -> updateSlot = UpdateBookingDataAdapter.instance.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        
        // If the response has no updateSlot key, missingField throws instead of building a Data
        // with a null field.
        return UpdateBookingSlotMutation.Data(
            updateSlot = updateSlot ?: missingField(reader, "updateSlot")
        )
    }
    
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.Data) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.Data) {
        writer.name("updateSlot")
        UpdateBookingDataAdapter.instance.obj(true).toJson(writer, customScalarAdapters, value.updateSlot)
    }

    companion object {
        val instance: UpdateSlotAdapter = UpdateSlotAdapter()
        private val keys = listOf("updateSlot")
    }
}
