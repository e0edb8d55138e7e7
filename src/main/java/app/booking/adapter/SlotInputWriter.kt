/*
 * Writes the variables of SlotsQuery into an object the caller has opened. bookingId is a plain
 * String and is written on every call. date, days and providerCanvasId are Optional and appear
 * only when Present.
 */
package app.booking.adapter

import app.booking.graphql.SlotsQuery
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.present

class SlotInputWriter private constructor() {
    fun writeTo(writer: JsonWriter, value: SlotsQuery, customScalarAdapters: CustomScalarAdapters, withDefaults: Boolean) {
        writer.name("bookingId")
        StringAdapter.toJson(writer, customScalarAdapters, value.bookingId)
        if (value.date is Optional.Present) {
            writer.name("date")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.date)
        }

        // days is the only integer variable here, so it goes through NullableIntAdapter. A Present
        // null still writes the name with a JSON null rather than dropping it.
        if (value.days is Optional.Present) {
            writer.name("days")
            NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.days)
        }

        if (value.providerCanvasId is Optional.Present) {
            writer.name("providerCanvasId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.providerCanvasId)
        }
    }

    companion object {
        val instance: SlotInputWriter = SlotInputWriter()
    }
}
