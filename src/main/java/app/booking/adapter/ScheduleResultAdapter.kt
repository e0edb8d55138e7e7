/*
 * Converts the result of scheduling a booking, which can be one of two shapes chosen by
 * __typename. Reading first scans for __typename. Then, for each fragment whose possible type
 * matches, it rewinds and parses the same object again with that fragment's adapter. A fragment
 * that does not match stays null, so callers tell the shapes apart by which of onScheduleBooking
 * and onErrorBooking is set. Writing emits __typename and then each non-null fragment's fields
 * into the same object.
 */
package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.possibleTypes

object ScheduleResultAdapter : Adapter<ConfirmBookingMutation.ScheduleBooking> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfirmBookingMutation.ScheduleBooking {
        var __typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // This throws IllegalStateException directly rather than going through missingField,
        // because the fragment checks below cannot run without a type name.
        if (__typename == null) {
            throw IllegalStateException("__typename was not found")
        }

        var bookingField: ConfirmBookingMutation.OnScheduleBooking? = null
        // evaluate is true when __typename is one of the listed possible types. For example,
        // "ScheduleBooking" fills bookingField and leaves errorField null. A type name that
        // matches neither check leaves both null.
        if (possibleTypes("ScheduleBooking").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
            // The scan above moved the reader past __typename, so each fragment adapter has to
            // start again from the beginning of the object.
            reader.rewind()
            bookingField = BookingFieldAdapter.fromJson(reader, customScalarAdapters)
        }

        var errorField: ConfirmBookingMutation.OnErrorBooking? = null
        if (possibleTypes("ErrorBooking").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
            // A second rewind is needed because a matching ScheduleBooking fragment may already
            // have consumed the object.
            reader.rewind()
            errorField = ErrorAdapter.fromJson(reader, customScalarAdapters)
        }

        return ConfirmBookingMutation.ScheduleBooking(
            __typename = __typename,
            onScheduleBooking = bookingField,
            onErrorBooking = errorField
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.ScheduleBooking
    ) {
        writeScheduleResult(writer, customScalarAdapters, value)
    }

    fun writeScheduleResult(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.ScheduleBooking
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        // Fragment fields are written flat after __typename, with no nested object, which is the
        // same shape fromJson reads. If both fragments are set, both sets of fields are written.
        value.onScheduleBooking?.let { BookingFieldAdapter.writeBookingField(writer, customScalarAdapters, it) }
        value.onErrorBooking?.let { ErrorAdapter.writeError(writer, customScalarAdapters, it) }
    }
}
