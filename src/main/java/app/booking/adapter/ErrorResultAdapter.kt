/*
 * Maps the ErrorBooking branch of the slot-update mutation to OnErrorBooking, which holds a code
 * and a message string. UpdateBookingDataAdapter calls it after rewinding to the start of the
 * whole result object, so it reads the same object that also holds __typename. On write, code and
 * message are added to an object the caller has already opened, after UpdateBookingDataAdapter has
 * written __typename.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

class ErrorResultAdapter private constructor() : Adapter<UpdateBookingSlotMutation.OnErrorBooking> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingSlotMutation.OnErrorBooking {
        var code: String? = null
        var message: String? = null

        // Both fields are required. Each when branch fills one variable by its index in keys. A
        // field absent from the JSON leaves its variable null, so missingField throws for it, with
        // code checked before message.
        while (true) {
            when (reader.selectName(ErrorResultAdapter.keys)) {
                0 -> code = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return UpdateBookingSlotMutation.OnErrorBooking(
                code = code ?: missingField(reader, "code"),
                message = message ?: missingField(reader, "message"),
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.OnErrorBooking) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingSlotMutation.OnErrorBooking) {
        writer.name("code")
        StringAdapter.toJson(writer, customScalarAdapters, value.code)
        writer.name("message")
        StringAdapter.toJson(writer, customScalarAdapters, value.message)
    }

    companion object {
        val instance: ErrorResultAdapter = ErrorResultAdapter()
        private val keys = listOf("code", "message")
    }
}
