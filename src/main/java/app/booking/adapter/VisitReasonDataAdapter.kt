/*
 * Converts the updateBookingVisitReason result to UpdateBookingVisitReason, pairing the object's
 * __typename with a booking payload read by BookingAdapter. BookingHolderAdapter uses the same
 * payload adapter for the slot mutation. Reading scans for __typename, rewinds, then lets
 * BookingAdapter read the object from its start. Writing puts __typename and then the booking
 * fields into the object the caller opened.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingVisitReasonMutation
import booking.BookingAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

class VisitReasonDataAdapter private constructor() : Adapter<UpdateBookingVisitReasonMutation.UpdateBookingVisitReason> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingVisitReasonMutation.UpdateBookingVisitReason {
        var typeName: String? = null

        while (true) {
            when (reader.selectName(VisitReasonDataAdapter.keys)) {
                0 -> typeName = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Decode the payload
        reader.rewind()
        // Rewinding is possible here because UpdateVisitReasonAdapter reaches this adapter through
        // obj(true), which gives it a buffered reader. A missing __typename throws only after the
        // payload has been decoded.
        val value = BookingAdapter.fromJson(reader, customScalarAdapters)

        return UpdateBookingVisitReasonMutation.UpdateBookingVisitReason(
                typename = typeName ?: missingField(reader, "__typename"),
                booking = value,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingVisitReasonMutation.UpdateBookingVisitReason) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingVisitReasonMutation.UpdateBookingVisitReason) {
        // Write type
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)

        // Encode the payload
        BookingAdapter.toJson(writer, customScalarAdapters, value.booking)
    }

    companion object {
        val instance: VisitReasonDataAdapter = VisitReasonDataAdapter()
        private val keys = listOf("__typename")
    }
}
