/*
 * Writes the variables of ProvidersQuery as JSON name/value pairs into an object the caller has
 * opened. Each of the three variables is Optional: Absent leaves the name out entirely. Present
 * writes the name, and a present null is written by NullableStringAdapter as JSON null.
 */
package app.booking.adapter

import app.booking.graphql.ProvidersQuery
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.present

class ReservationInputWriter private constructor(){
    fun writeTo(writer: JsonWriter, value: ProvidersQuery, customScalarAdapters: CustomScalarAdapters, withDefaults: Boolean) {
        // For example, payerId = Optional.Present(null) emits "payerId": null, while
        // Optional.Absent emits nothing at all.
        if (value.payerId is Optional.Present) {
            writer.name("payerId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.payerId)
        }

        if (value.stateId is Optional.Present) {
            writer.name("stateId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.stateId)
        }

        if (value.visitReasonId is Optional.Present) {
            writer.name("visitReasonId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.visitReasonId)
        }
    }

    companion object {
        val instance: ReservationInputWriter = ReservationInputWriter()
    }
}
