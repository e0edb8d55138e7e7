package app.booking.adapter

import app.booking.graphql.CreateBookingMutation
import booking.BookingModelAdapter

object CreateBookingDataAdapter : e4.a_2<CreateBookingMutation.CreateBookingField> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): CreateBookingMutation.CreateBookingField {
        var __typename: String? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                0 -> __typename = e4.b_2.a.a(reader, customScalarAdapters)
                else -> break
            }
        }
        // After __typename is found, the reader is rewound so the shared model adapter parses the
        // full object.
        reader.rewind()
        val paramCheckout = BookingModelAdapter.a(reader, customScalarAdapters)

        return CreateBookingMutation.CreateBookingField(
            __typename = __typename ?: e4.f_2.a(reader, "__typename"),
            createBookingField = paramCheckout
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: CreateBookingMutation.CreateBookingField
    ) {
        writeCreateBookingData(writer, customScalarAdapters, value)
    }

    fun writeCreateBookingData(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: CreateBookingMutation.CreateBookingField
    ) {
        // __typename comes first, followed by the fields written by BookingModelAdapter.
        writer.T("__typename")
        e4.b_2.a.b(writer, customScalarAdapters, value.__typename)

        BookingModelAdapter.writeFields(writer, customScalarAdapters, value.createBookingField)
    }
}
