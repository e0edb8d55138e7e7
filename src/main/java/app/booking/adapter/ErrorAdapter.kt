package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation

object ErrorAdapter : e4.a_2<ConfirmBookingMutation.OnErrorBooking> {
    private val RESPONSE_NAMES = listOf("code", "message")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ConfirmBookingMutation.OnErrorBooking {
        var code: String? = null
        var message: String? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                // Both fields are read in any order; a name not in RESPONSE_NAMES ends the loop.
                0 -> code = e4.b_2.a.a(reader, customScalarAdapters)
                1 -> message = e4.b_2.a.a(reader, customScalarAdapters)
                else -> break
            }
        }

        return ConfirmBookingMutation.OnErrorBooking(
            code = code ?: e4.f_2.a(reader, "code"),
            message = message ?: e4.f_2.a(reader, "message")
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.OnErrorBooking
    ) {
        writeError(writer, customScalarAdapters, value)
    }

    fun writeError(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ConfirmBookingMutation.OnErrorBooking
    ) {
        // Fields are written in the order code, then message, the same as RESPONSE_NAMES.
        writer.T("code")
        e4.b_2.a.b(writer, customScalarAdapters, value.code)

        writer.T("message")
        e4.b_2.a.b(writer, customScalarAdapters, value.message)
    }
}
