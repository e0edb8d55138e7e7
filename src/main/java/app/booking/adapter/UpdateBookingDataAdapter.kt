/*
 * Resolves the updateSlot result of the slot-update mutation, which takes one of two shapes told
 * apart by __typename. ErrorBooking is decoded by ErrorResultAdapter, and UpdateBooking is decoded
 * by BookingResultAdapter. Reading finds __typename first; then, for each shape whose type
 * condition matches, it rewinds and re-reads the whole object with that shape's adapter. Writing
 * flattens the result back into one object: __typename followed by the fields of each non-null
 * shape.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.possibleTypes

class UpdateBookingDataAdapter private constructor() : Adapter<UpdateBookingSlotMutation.UpdateSlot> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingSlotMutation.UpdateSlot {
        var typeName: String? = null
        
        while (true) {
            when (reader.selectName(UpdateBookingDataAdapter.keys)) {
                0 -> typeName = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Unlike the other adapters, which use missingField, a missing __typename fails here
        // through error(), which throws IllegalStateException. The branch choice below depends on
        // this value.
        val typename = typeName ?: error("__typename was not found")

        return UpdateBookingSlotMutation.UpdateSlot(
                typename = typename,
                onErrorBooking = if (possibleTypes("ErrorBooking").evaluate(customScalarAdapters.falseVariables, typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
                    // For example, typename "UpdateBooking" fails this test and leaves
                    // onErrorBooking null, then passes the next test and fills onUpdateBooking. An
                    // unknown typename leaves both null. The rewind relies on UpdateSlotAdapter
                    // wrapping this adapter with obj(true).
                    reader.rewind()
                    ErrorResultAdapter.instance.fromJson(reader, customScalarAdapters)
                } else null,
                onUpdateBooking = if (possibleTypes("UpdateBooking").evaluate(customScalarAdapters.falseVariables, typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
                    reader.rewind()
                    BookingResultAdapter.instance.fromJson(reader, customScalarAdapters)
                } else null,
        )
    }
    
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.UpdateSlot) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.UpdateSlot) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        value.onErrorBooking?.let { ErrorResultAdapter.instance.toJson(writer, customScalarAdapters, it) }
        value.onUpdateBooking?.let { BookingResultAdapter.instance.toJson(writer, customScalarAdapters, it) }
    }

    companion object {
        val instance: UpdateBookingDataAdapter = UpdateBookingDataAdapter()
        private val keys = listOf("__typename")
    }
}
