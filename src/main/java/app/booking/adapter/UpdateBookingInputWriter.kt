/*
 * Writes the variables of UpdateBookingSlotMutation into an object the caller has opened. id and
 * startTime are required strings written on every call, while providerCanvasId is Optional.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingSlotMutation
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.present

class UpdateBookingInputWriter private constructor(){
    fun writeTo(writer: JsonWriter, value: UpdateBookingSlotMutation, customScalarAdapters: CustomScalarAdapters, withDefaults: Boolean) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)

        writer.name("startTime")
        StringAdapter.toJson(writer, customScalarAdapters, value.startTime)

        // Optional.Absent leaves providerCanvasId out of the JSON altogether, while
        // Optional.Present(null) sends it as an explicit null.
        if (value.providerCanvasId is Optional.Present) {
            writer.name("providerCanvasId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.providerCanvasId)
        }
    }

    companion object {
        val instance: UpdateBookingInputWriter = UpdateBookingInputWriter()
    }
}
