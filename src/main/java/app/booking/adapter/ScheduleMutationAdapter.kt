package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation

object ScheduleMutationAdapter : e4.a_2<ConfirmBookingMutation.Data> {
    private val RESPONSE_NAMES = listOf("scheduleBooking")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ConfirmBookingMutation.Data {
        var scheduleBooking: ConfirmBookingMutation.ScheduleBooking? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                // The c(..., true) wrapper is the same one the writer uses, so a read value can be
                // written back with the same adapter.
                0 -> scheduleBooking = e4.b_2.c(ScheduleResultAdapter, true).a(reader, customScalarAdapters)
                else -> break
            }
        }

        return ConfirmBookingMutation.Data(
            scheduleBooking = scheduleBooking ?: e4.f_2.a(reader, "scheduleBooking")
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.Data
    ) {
        writeScheduleBooking(writer, customScalarAdapters, value)
    }

    fun writeScheduleBooking(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.Data
    ) {
        writer.T("scheduleBooking")
        // The same wrapped adapter as in reading, so written output can be read back in the same
        // form.
        e4.b_2.c(ScheduleResultAdapter, true).b(writer, customScalarAdapters, value.scheduleBooking)
    }
}
