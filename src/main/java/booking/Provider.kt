package booking

import e4.r_2

/**
 * id, active, names and identifiers are required; the lists, title and avatar may be null.
 */
data class Provider(
    val id: String,
    val active: Boolean,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val avatar: String?,
    val payersList: List<PayersList>?,
    val identifiers: Identifiers,
    val states: List<State>?
) : r_2.a_2 {
  data class State(val key: String)

  data class Identifiers(val canvas: String)

  data class PayersList(val aperoPayerId: String, val name: String)
}
