/*
 * Converts the booking object of the slot-update mutation between JSON and
 * UpdateBookingSlotMutation.Booking. The result pairs the object's __typename with a payload that
 * BookingAdapter decodes from the same JSON object. Reading takes two passes: the first pass pulls
 * out __typename, then the reader is rewound and BookingAdapter reads the object from its start.
 * Writing does the same in reverse: it emits __typename and then the payload's fields into the one
 * object the caller has opened.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import booking.BookingAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

class BookingHolderAdapter private constructor() : Adapter<UpdateBookingSlotMutation.Booking> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingSlotMutation.Booking {
        var typeName: String? = null

        while (true) {
            when (reader.selectName(BookingHolderAdapter.keys)) {
                0 -> typeName = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Decode the payload
        reader.rewind()
        // The rewind before this call needs a buffered reader. BookingResultAdapter supplies one
        // by calling this adapter through obj(true).
        val value = BookingAdapter.fromJson(reader, customScalarAdapters)

        return UpdateBookingSlotMutation.Booking(
                typename = typeName ?: missingField(reader, "__typename"),
                booking = value,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.Booking) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.Booking) {
        // Write type
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)

        // Encode the payload
        BookingAdapter.toJson(writer, customScalarAdapters, value.booking)
    }

    companion object {
        val instance: BookingHolderAdapter = BookingHolderAdapter()
        private val keys = listOf("__typename")
    }
}
