package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation
import booking.BookingModelAdapter

object BookingAdapter : e4.a_2<ConfirmBookingMutation.BookingField> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ConfirmBookingMutation.BookingField {
        var __typename: String? = null
        while (true) {
            // Only __typename is read here; any other name, or the end of the object, ends the
            // loop.
            when (reader.b2(RESPONSE_NAMES)) {
                0 -> __typename = e4.b_2.a.a(reader, customScalarAdapters)
                else -> break
            }
        }
        // The reader is rewound so BookingModelAdapter reads the same object again from its start.
        reader.rewind()
        val paramCheckout = BookingModelAdapter.a(reader, customScalarAdapters)

        return ConfirmBookingMutation.BookingField(
            __typename = __typename ?: e4.f_2.a(reader, "__typename"),
            bookingField = paramCheckout
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.BookingField
    ) {
        writeBooking(writer, customScalarAdapters, value)
    }

    fun writeBooking(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.BookingField
    ) {
        // Written before the model's own fields, so the output matches the order the reader
        // expects.
        writer.T("__typename")
        e4.b_2.a.b(writer, customScalarAdapters, value.__typename)

        BookingModelAdapter.writeFields(writer, customScalarAdapters, value.bookingField)
    }
}
