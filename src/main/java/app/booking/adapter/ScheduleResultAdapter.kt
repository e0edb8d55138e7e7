package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation

object ScheduleResultAdapter : e4.a_2<ConfirmBookingMutation.ScheduleBooking> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ConfirmBookingMutation.ScheduleBooking {
        var __typename: String? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                0 -> __typename = e4.b_2.a.a(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without __typename neither type check below can run, so this is a hard failure rather
        // than a null result.
        if (__typename == null) {
            throw IllegalStateException("__typename was not found")
        }

        var bookingField: ConfirmBookingMutation.OnScheduleBooking? = null
        // Each type check is made on its own, so both fragments may be filled, or neither when
        // __typename matches neither type.
        if (e4.l_2.c(e4.l_2.e("ScheduleBooking"), customScalarAdapters.c, __typename, customScalarAdapters.d, null)) {
            // Each fragment adapter needs the whole object, so the reader goes back to its start
            // before each one.
            reader.rewind()
            bookingField = BookingFieldAdapter.a(reader, customScalarAdapters)
        }

        var errorField: ConfirmBookingMutation.OnErrorBooking? = null
        if (e4.l_2.c(e4.l_2.e("ErrorBooking"), customScalarAdapters.c, __typename, customScalarAdapters.d, null)) {
            reader.rewind()
            errorField = ErrorAdapter.a(reader, customScalarAdapters)
        }

        return ConfirmBookingMutation.ScheduleBooking(
            __typename = __typename,
            onScheduleBooking = bookingField,
            onErrorBooking = errorField
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.ScheduleBooking
    ) {
        writeScheduleResult(writer, customScalarAdapters, value)
    }

    fun writeScheduleResult(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.ScheduleBooking
    ) {
        writer.T("__typename")
        e4.b_2.a.b(writer, customScalarAdapters, value.__typename)

        // Only fragments that are present are written, directly after __typename and without a key
        // of their own.
        value.onScheduleBooking?.let { BookingFieldAdapter.writeBookingField(writer, customScalarAdapters, it) }
        value.onErrorBooking?.let { ErrorAdapter.writeError(writer, customScalarAdapters, it) }
    }
}
