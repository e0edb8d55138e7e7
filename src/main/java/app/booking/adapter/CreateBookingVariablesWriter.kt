/*
 * Writes the optional CreateBookingMutation variables, payerId and stateId, into an object the
 * caller has already opened.
 */
package app.booking.adapter

import app.booking.graphql.CreateBookingMutation
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.present

object CreateBookingVariablesWriter {
    fun writeCreateBookingVariables(writer: JsonWriter, value: CreateBookingMutation, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        // A variable is written only when its value is an Optional.Present; any other value leaves the
        // key out entirely.
        if (value.payerId is Optional.Present) {
            writer.name("payerId")
            // The present() adapter unwraps the Optional and writes its inner value with the
            // nullable adapter. For example, Optional.Present(null) is sent as "payerId": null,
            // while an absent value sends no key at all.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.payerId)
        }

        if (value.stateId is Optional.Present) {
            writer.name("stateId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.stateId)
        }

    }
}
