package app.booking.adapter

import app.booking.graphql.ConfirmBookingMutation

object BookingInputWriter {
    /**
     * withDefaultValues is not used; all three fields are always written. The name "id" maps to
     * bookingId and "clinicAccessToken" maps to clinicToken.
     */
    fun writeBookingInput(writer: i4.g_2, value: ConfirmBookingMutation, customScalarAdapters: e4.n_2, withDefaultValues: Boolean) {
        writer.T("id")
        e4.b_2.a.b(writer, customScalarAdapters, value.bookingId)

        writer.T("userId")
        e4.b_2.a.b(writer, customScalarAdapters, value.userId)

        writer.T("clinicAccessToken")
        e4.b_2.a.b(writer, customScalarAdapters, value.clinicToken)
    }
}
