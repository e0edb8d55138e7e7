package app.booking.adapter

import app.booking.graphql.CreateBookingMutation

object CreateBookingVariablesWriter {
    fun writeCreateBookingVariables(writer: i4.g_2, value: CreateBookingMutation, customScalarAdapters: e4.n_2, withDefaultValues: Boolean) {
        // A variable is written only when its value is an e4.B_2.c_2; any other value leaves the
        // key out entirely.
        if (value.payerId is e4.B_2.c_2) {
            writer.T("payerId")
            e4.b_2.e(e4.b_2.i).d(writer, customScalarAdapters, value.payerId)
        }

        if (value.stateId is e4.B_2.c_2) {
            writer.T("stateId")
            e4.b_2.e(e4.b_2.i).d(writer, customScalarAdapters, value.stateId)
        }

    }
}
