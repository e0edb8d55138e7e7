package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation

object BookingFieldAdapter : e4.a_2<ConfirmBookingMutation.OnScheduleBooking> {
    private val RESPONSE_NAMES = listOf("booking")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ConfirmBookingMutation.OnScheduleBooking {
        var booking: ConfirmBookingMutation.BookingField? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                // The booking object is read through the same c(..., true) wrapper the writer
                // uses.
                0 -> booking = e4.b_2.c(BookingAdapter, true).a(reader, customScalarAdapters)
                else -> break
            }
        }

        return ConfirmBookingMutation.OnScheduleBooking(
            booking = booking ?: e4.f_2.a(reader, "booking")
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.OnScheduleBooking
    ) {
        writeBookingField(writer, customScalarAdapters, value)
    }

    fun writeBookingField(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.OnScheduleBooking
    ) {
        writer.T("booking")
        // Written through the same wrapped BookingAdapter used for reading, so output and input
        // stay symmetric.
        e4.b_2.c(BookingAdapter, true).b(writer, customScalarAdapters, value.booking)
    }
}
