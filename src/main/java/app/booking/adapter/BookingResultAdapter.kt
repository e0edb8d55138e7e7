/*
 * Decodes and encodes the UpdateBooking result branch of the slot-update mutation, whose only
 * field, booking, is handed to BookingHolderAdapter. The nested adapter is wrapped with obj(true),
 * which opens and closes the JSON object around it. On read, obj(true) also buffers that object so
 * BookingHolderAdapter can rewind.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

class BookingResultAdapter private constructor() : Adapter<UpdateBookingSlotMutation.OnUpdateBooking> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingSlotMutation.OnUpdateBooking {
        var booking: UpdateBookingSlotMutation.Booking? = null

        // The loop stops once selectName returns an index outside keys. If booking never appeared,
        // missingField throws at the return.
        while (true) {
            when (reader.selectName(BookingResultAdapter.keys)) {
                0 -> booking = BookingHolderAdapter.instance.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return UpdateBookingSlotMutation.OnUpdateBooking(
                booking = booking ?: missingField(reader, "booking"),
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.OnUpdateBooking) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.OnUpdateBooking) {
        writer.name("booking")
        BookingHolderAdapter.instance.obj(true).toJson(writer, customScalarAdapters, value.booking)
    }

    companion object {
        val instance: BookingResultAdapter = BookingResultAdapter()
        private val keys = listOf("booking")
    }
}
