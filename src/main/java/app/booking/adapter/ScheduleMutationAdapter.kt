package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

/**
 * Converts the top-level data of ConfirmBookingMutation, a single scheduleBooking key. Its object
 * is delegated to ScheduleResultAdapter wrapped in obj(true). The wrapper supplies the braces and
 * the buffering that ScheduleResultAdapter needs, since it rewinds once for each matching
 * fragment.
 */
object ScheduleMutationAdapter : Adapter<ConfirmBookingMutation.Data> {
    private val RESPONSE_NAMES = listOf("scheduleBooking")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfirmBookingMutation.Data {
        var scheduleBooking: ConfirmBookingMutation.ScheduleBooking? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The obj(true) wrapper is the same one the writer uses, so a read value can be
                // written back with the same adapter.
                0 -> scheduleBooking = ScheduleResultAdapter.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // A response without scheduleBooking fails through missingField, so Data always holds a
        // result object.
        return ConfirmBookingMutation.Data(
            scheduleBooking = scheduleBooking ?: missingField(reader, "scheduleBooking")
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.Data
    ) {
        writeScheduleBooking(writer, customScalarAdapters, value)
    }

    /**
     * Writes only the key and the wrapped object. The enclosing data object must already be open.
     */
    fun writeScheduleBooking(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.Data
    ) {
        writer.name("scheduleBooking")
        ScheduleResultAdapter.obj(true).toJson(writer, customScalarAdapters, value.scheduleBooking)
    }
}
