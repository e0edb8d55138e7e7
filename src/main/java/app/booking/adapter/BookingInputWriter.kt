/*
 * Writes the ConfirmBookingMutation variables into an object the caller has already opened. The
 * wire names differ from the Kotlin property names: bookingId is sent as id, userId as userId and
 * clinicToken as clinicAccessToken.
 */
package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter

object BookingInputWriter {
    fun writeBookingInput(writer: JsonWriter, value: ConfirmBookingMutation, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.bookingId)

        writer.name("userId")
        StringAdapter.toJson(writer, customScalarAdapters, value.userId)

        writer.name("clinicAccessToken")
        StringAdapter.toJson(writer, customScalarAdapters, value.clinicToken)
    }
}
