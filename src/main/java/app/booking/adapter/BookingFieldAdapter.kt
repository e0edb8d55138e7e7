/*
 * Converts the OnScheduleBooking fragment, whose only field is booking, to and from JSON. The
 * nested booking object is handled by BookingAdapter wrapped in obj(true), which opens and closes
 * the braces for it. Reading keeps scanning names until one other than booking appears. If booking
 * was never found, missingField stops the parse. Writing adds no braces of its own, because
 * ScheduleResultAdapter calls writeBookingField directly inside the object where it has already
 * written __typename.
 */
package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

object BookingFieldAdapter : Adapter<ConfirmBookingMutation.OnScheduleBooking> {
    private val RESPONSE_NAMES = listOf("booking")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfirmBookingMutation.OnScheduleBooking {
        var booking: ConfirmBookingMutation.BookingField? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The booking object is read through the same obj(true) wrapper the writer
                // uses.
                0 -> booking = BookingAdapter.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // An object without a booking key fails here, even when every other field is present.
        return ConfirmBookingMutation.OnScheduleBooking(
            booking = booking ?: missingField(reader, "booking")
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.OnScheduleBooking
    ) {
        writeBookingField(writer, customScalarAdapters, value)
    }

    /**
     * Public so ScheduleResultAdapter can write the fragment's field flat into its own object,
     * right after __typename.
     */
    fun writeBookingField(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.OnScheduleBooking
    ) {
        writer.name("booking")
        BookingAdapter.obj(true).toJson(writer, customScalarAdapters, value.booking)
    }
}
