package app.booking.adapter

import app.booking.graphql.CreateBookingMutation

object CreateMutationAdapter : e4.a_2<CreateBookingMutation.Data> {
    private val RESPONSE_NAMES = listOf("createBooking")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): CreateBookingMutation.Data {
        var createBooking: CreateBookingMutation.CreateBookingField? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                // Parsed with the same wrapped adapter the writer uses for createBooking.
                0 -> createBooking = e4.b_2.c(CreateBookingDataAdapter, true).a(reader, customScalarAdapters)
                else -> break
            }
        }

        return CreateBookingMutation.Data(
            createBooking = createBooking ?: e4.f_2.a(reader, "createBooking")
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: CreateBookingMutation.Data
    ) {
        writeCreateBooking(writer, customScalarAdapters, value)
    }

    fun writeCreateBooking(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: CreateBookingMutation.Data
    ) {
        writer.T("createBooking")
        e4.b_2.c(CreateBookingDataAdapter, true).b(writer, customScalarAdapters, value.createBooking)
    }
}
