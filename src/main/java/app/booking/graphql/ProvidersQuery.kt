/*
 * Describes the Providers GraphQL query for Apollo, which lists providers filtered by optional
 * payer, state and visit reason. Variables are written by the shared ReservationInputWriter
 * instance. ProvidersAdapter reads the response into Data, whose list may hold null entries.
 */
package app.booking.graphql

import app.booking.adapter.ProvidersAdapter
import app.booking.adapter.ReservationInputWriter
import booking.Provider as ProviderFragment
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

data class ProvidersQuery(
    val payerId: Optional<String?>,
    val stateId: Optional<String?>,
    val visitReasonId: Optional<String?>,
) : Query<ProvidersQuery.Data> {
    override fun document(): String = Companion.document()

    override fun id(): String =
        "7c884c9b2e9afa40421fc3a751511f3d0e5438a5658bf8e55471185eaa968f51"

    override fun name(): String = "Providers"

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()

    override fun adapter(): Adapter<Data> = ProvidersAdapter.obj()

    companion object {
        fun document(): String {
            // All three variables are declared nullable, and two of them map to arguments with
            // different names: stateId goes to state and visitReasonId goes to visitReason.
            return "query Providers(\$payerId: String, \$stateId: String, \$visitReasonId: String) { providers(payerId: \$payerId, state: \$stateId, visitReason: \$visitReasonId) { __typename ...Provider } }  fragment Provider on Provider { id active firstName lastName title avatar payersList { aperoPayerId name } identifiers { canvas } states { key } }"
        }
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        streamResponse: Boolean,
    ) {
        ReservationInputWriter.instance.writeTo(writer, this, customScalarAdapters, streamResponse)
    }

    data class Data(
        val providers: List<ProviderField?>,
    ) : Query.Data {
        /**
         * Recomputed on every access by dropping null entries. A providers list of [A, null, B]
         * yields [A, B], and an all-null list yields an empty one.
         */
        val providersCopy: List<ProviderField>
            get() = providers.filterNotNull()
    }

    data class ProviderField(
        val typename: String,
        val provider: ProviderFragment,
    )
}
