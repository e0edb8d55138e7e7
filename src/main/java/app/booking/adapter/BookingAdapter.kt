/*
 * Converts a ConfirmBookingMutation.BookingField to and from Apollo JSON by sharing one JSON
 * object between two readers. The first reader is this adapter, which picks out __typename. The
 * second is the booking model adapter, which reads the booking fields. Reading scans for
 * __typename, rewinds, and hands the whole object to the model adapter. Writing emits __typename
 * and then lets the model adapter add its fields to the same object. Opening and closing that
 * object is left to the obj(true) wrapper that BookingFieldAdapter places around this adapter.
 */
package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import booking.BookingAdapter as BookingModelAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object BookingAdapter : Adapter<ConfirmBookingMutation.BookingField> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfirmBookingMutation.BookingField {
        var __typename: String? = null
        // The loop ends as soon as selectName reports anything other than index 0, so only a
        // __typename found during this scan is kept.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Rewinding returns to the start of the current object so the model adapter sees every
        // field, __typename included; without it the model adapter would start wherever the scan
        // stopped.
        reader.rewind()
        val paramCheckout = BookingModelAdapter.fromJson(reader, customScalarAdapters)

        // If __typename was never seen, missingField ends parsing with an error instead of
        // building a field with a null type name.
        return ConfirmBookingMutation.BookingField(
            __typename = __typename ?: missingField(reader, "__typename"),
            bookingField = paramCheckout
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.BookingField
    ) {
        writeBooking(writer, customScalarAdapters, value)
    }

    /**
     * Writes names and values only, with no beginObject or endObject, so it must be called inside
     * an object that is already open.
     */
    fun writeBooking(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.BookingField
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        BookingModelAdapter.toJson(writer, customScalarAdapters, value.bookingField)
    }
}
