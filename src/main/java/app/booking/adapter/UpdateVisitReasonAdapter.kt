/*
 * Decodes and encodes the top-level data of UpdateBookingVisitReasonMutation, whose single
 * required field updateBookingVisitReason is handed to VisitReasonDataAdapter. The obj(true)
 * wrapper opens and closes that nested JSON object and buffers it while reading.
 * VisitReasonDataAdapter needs the buffering because it rewinds to read the object a second time
 * for its booking payload.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingVisitReasonMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

class UpdateVisitReasonAdapter private constructor(): Adapter<UpdateBookingVisitReasonMutation.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateBookingVisitReasonMutation.Data {
        var updatedVisitReason: UpdateBookingVisitReasonMutation.UpdateBookingVisitReason? = null

        // The loop exits once selectName gives an index outside keys. If updateBookingVisitReason
        // was never seen, the variable stays null and the return throws through missingField.
        while (true) {
            when (reader.selectName(UpdateVisitReasonAdapter.keys)) {
                0 -> updatedVisitReason = VisitReasonDataAdapter.instance.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return UpdateBookingVisitReasonMutation.Data(
                updateBookingVisitReason = updatedVisitReason ?: missingField(reader, "updateBookingVisitReason"),
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingVisitReasonMutation.Data) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateBookingVisitReasonMutation.Data) {
        writer.name("updateBookingVisitReason")
        VisitReasonDataAdapter.instance.obj(true).toJson(writer, customScalarAdapters, value.updateBookingVisitReason)
    }

    companion object {
        val instance: UpdateVisitReasonAdapter = UpdateVisitReasonAdapter()
        private val keys = listOf("updateBookingVisitReason")
    }
}
