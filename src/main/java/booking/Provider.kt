/*
 * Holds a provider record as an Apollo fragment; id, active, names and identifiers are required,
 * while payersList and states may be null or hold null entries.
 */
package booking

import com.apollographql.apollo.api.Fragment

data class Provider(
    val id: String,
    val active: Boolean,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val avatar: String?,
    val payersList: List<PayersList?>?,
    val identifiers: Identifiers,
    val states: List<ProviderState?>?
) : Fragment.Data {
  data class ProviderState(val key: String)

  data class Identifiers(val canvas: String)

  data class PayersList(val aperoPayerId: String, val name: String)
}
