/*
 * Converts the top-level data of CreateBookingMutation, whose single key is createBooking. That
 * key's object is delegated to CreateBookingDataAdapter wrapped in obj(true). The wrapper opens
 * and closes the braces and buffers the object, and that buffering is what lets
 * CreateBookingDataAdapter rewind.
 */
package app.booking.adapter

import app.booking.graphql.CreateBookingMutation
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

object CreateMutationAdapter : Adapter<CreateBookingMutation.Data> {
    private val RESPONSE_NAMES = listOf("createBooking")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateBookingMutation.Data {
        var createBooking: CreateBookingMutation.CreateBookingField? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The wrapper must be used here because CreateBookingDataAdapter reads the object
                // in two passes and relies on rewind.
                0 -> createBooking = CreateBookingDataAdapter.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // A response without createBooking fails through missingField rather than producing empty
        // data.
        return CreateBookingMutation.Data(
            createBooking = createBooking ?: missingField(reader, "createBooking")
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateBookingMutation.Data
    ) {
        writeCreateBooking(writer, customScalarAdapters, value)
    }

    fun writeCreateBooking(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateBookingMutation.Data
    ) {
        // The same obj(true) wrapper as on the read side, so the braces match on output.
        writer.name("createBooking")
        CreateBookingDataAdapter.obj(true).toJson(writer, customScalarAdapters, value.createBooking)
    }
}
