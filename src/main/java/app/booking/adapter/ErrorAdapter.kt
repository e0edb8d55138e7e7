/*
 * Converts the OnErrorBooking fragment, which carries two required strings, code and message. It
 * is read and written flat, with no braces of its own. Because of that, ScheduleResultAdapter can
 * parse it after a rewind and write it with writeError into an object that already holds
 * __typename.
 */
package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object ErrorAdapter : Adapter<ConfirmBookingMutation.OnErrorBooking> {
    private val RESPONSE_NAMES = listOf("code", "message")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfirmBookingMutation.OnErrorBooking {
        var code: String? = null
        var message: String? = null
        // selectName maps code to 0 and message to 1, so the two keys may come in either order.
        // Any other name ends the scan.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> code = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Both keys are required: an object with code but no message fails at the message check
        // through missingField.
        return ConfirmBookingMutation.OnErrorBooking(
            code = code ?: missingField(reader, "code"),
            message = message ?: missingField(reader, "message")
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.OnErrorBooking
    ) {
        writeError(writer, customScalarAdapters, value)
    }

    /**
     * Public so ScheduleResultAdapter can write the fragment fields into the object it has already
     * opened.
     */
    fun writeError(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ConfirmBookingMutation.OnErrorBooking
    ) {
        writer.name("code")
        StringAdapter.toJson(writer, customScalarAdapters, value.code)

        writer.name("message")
        StringAdapter.toJson(writer, customScalarAdapters, value.message)
    }
}
