/*
 * Writes the two required variables of UpdateBookingVisitReasonMutation, id and visitReasonKey,
 * into an object the caller has opened.
 */
package app.booking.adapter

import app.booking.graphql.UpdateBookingVisitReasonMutation
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter

class VisitReasonInputWriter private constructor() {
    fun writeTo(writer: JsonWriter, value: UpdateBookingVisitReasonMutation, customScalarAdapters: CustomScalarAdapters, withDefaults: Boolean) {
        // Neither value is Optional, so both names are written on every call, with no Present
        // check.
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)

        // visitReasonKey
        writer.name("visitReasonkey")
        StringAdapter.toJson(writer, customScalarAdapters, value.visitReasonKey)
    }

    companion object {
        val instance: VisitReasonInputWriter = VisitReasonInputWriter()
    }
}
