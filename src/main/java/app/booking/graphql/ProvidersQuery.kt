package app.booking.graphql

import app.booking.adapter.ProvidersAdapter
import app.booking.adapter.ReservationInputWriter
import booking.Provider as ProviderFragment
import e4.B_2
import e4.D_2
import e4.a_2
import e4.d
import e4.n_2
import e4.z_2
import i4.g_2
import ua.h0

/**
 * Lists providers, filtered by any of payer, state and visit reason that are present.
 */
data class ProvidersQuery(
    val payerId: B_2<String?>,
    val stateId: B_2<String?>,
    val visitReasonId: B_2<String?>,
) : D_2<ProvidersQuery.Data> {
    override fun d(): String = document()

    /**
     * Tied to the document text below; change both together.
     */
    override fun c(): String =
        "7c884c9b2e9afa40421fc3a751511f3d0e5438a5658bf8e55471185eaa968f51"

    override fun e(): String = "Providers"

    override fun b(): a_2<Data> = ProvidersAdapter.d()

    companion object {
        fun document(): String {
            // Only the Provider fragment is included, since nothing else is selected.
            return "query Providers(\$payerId: String, \$stateId: String, \$visitReasonId: String) { providers(payerId: \$payerId, state: \$stateId, visitReason: \$visitReasonId) { __typename ...Provider } }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }"
        }
    }

    override fun a(
        writer: g_2,
        customScalarAdapters: n_2,
        streamResponse: Boolean,
    ) {
        ReservationInputWriter.writeTo(writer, this, customScalarAdapters, streamResponse)
    }

    data class Data(
        val providers: List<Provider>,
    ) : z_2.a_2 {
        /**
         * A new list is built on each read, so callers may modify it without touching providers.
         */
        val providersCopy: List<Provider>
            get() = providers.h0()
    }

    data class Provider(
        val __typename: String,
        val provider: ProviderFragment,
    )
}
