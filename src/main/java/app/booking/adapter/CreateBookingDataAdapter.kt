/*
 * Converts a CreateBookingMutation.CreateBookingField to and from JSON, following the same
 * two-pass scheme as the confirm-booking field. A first pass looks only for __typename. The reader
 * is then rewound so the booking model adapter can parse the same object's fields. On output,
 * __typename is written first and the model adapter appends its fields to the same object. The
 * braces come from the obj(true) wrapper that CreateMutationAdapter puts around this adapter.
 */
package app.booking.adapter

import app.booking.graphql.CreateBookingMutation
import booking.BookingAdapter as BookingModelAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object CreateBookingDataAdapter : Adapter<CreateBookingMutation.CreateBookingField> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateBookingMutation.CreateBookingField {
        var __typename: String? = null
        // Any name other than __typename ends the scan, so fields met before __typename are left
        // for the model adapter's own pass.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without this rewind the model adapter would begin at the point where the scan stopped
        // and miss the earlier fields.
        reader.rewind()
        val paramCheckout = BookingModelAdapter.fromJson(reader, customScalarAdapters)

        // A missing __typename makes missingField fail the parse. The booking data is kept under
        // createBookingField.
        return CreateBookingMutation.CreateBookingField(
            __typename = __typename ?: missingField(reader, "__typename"),
            createBookingField = paramCheckout
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateBookingMutation.CreateBookingField
    ) {
        writeCreateBookingData(writer, customScalarAdapters, value)
    }

    /**
     * Writes fields without opening or closing an object; the caller supplies the braces.
     */
    fun writeCreateBookingData(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateBookingMutation.CreateBookingField
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        BookingModelAdapter.toJson(writer, customScalarAdapters, value.createBookingField)
    }
}
