package app.booking.adapter

import app.booking.graphql.ProvidersQuery

object ProvidersAdapter : e4.a_2<ProvidersQuery.Data> {
    private val RESPONSE_NAMES = listOf("providers")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): ProvidersQuery.Data {
        var providers: List<ProvidersQuery.Provider>? = null
        while (true) {
            when (reader.b2(RESPONSE_NAMES)) {
                // Providers are read as a list of wrapped ProviderAdapter items, with b applied
                // around each element.
                0 -> providers = e4.b_2.a(e4.b_2.b(e4.b_2.c(ProviderAdapter, true))).a(reader, customScalarAdapters)
                else -> break
            }
        }

        return ProvidersQuery.Data(
            providers = providers ?: e4.f_2.a(reader, "providers")
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ProvidersQuery.Data
    ) {
        writeProviders(writer, customScalarAdapters, value)
    }

    fun writeProviders(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: ProvidersQuery.Data
    ) {
        writer.T("providers")
        // The nesting exactly mirrors the reader, so a written list can be read back unchanged.
        e4.b_2.a(e4.b_2.b(e4.b_2.c(ProviderAdapter, true))).d(writer, customScalarAdapters, value.providers)
    }
}
