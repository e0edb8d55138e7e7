/*
 * Holds a loading flag, true by default, and providers each paired with a possibly null date.
 */
package app.appointments.confirm

import app.model.Provider
import kotlinx.datetime.LocalDate
import app.core.base.ViewState

data class ProviderViewState(
    val loading: Boolean = true,
    val providers: List<Pair<Provider, LocalDate?>> = emptyList()
) : ViewState
