/*
 * Drives the visit-reason step of a booking. On creation it loads patient and insurance data,
 * requests a draft booking, passes it to setBooking, then loads the categories to display.
 * Choosing a category submits the booking with that visit reason and, on success, navigates to the
 * provider route for the same booking id. Failures at each stage are emitted as ErrorEvent
 * effects.
 */
package app.appointments.confirm

import app.core.ApiResult
import app.core.base.UiEvent
import app.data.source.CacheSource
import app.data.source.ExportHandler
import app.data.source.ImportHandler
import app.data.source.StateHandler
import app.data.source.SyncSource
import app.model.Appointment
import app.task.FlowRepository
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class NewAppointmentViewModel : BookingViewModel<CategoryViewState, CategoryAction>(
    initialState = CategoryViewState(),
) {
    private val bookingStore: ImportHandler by inject()

    private val categoryStore: ExportHandler by inject()

    private val draftStore: StateHandler by inject()

    private val bookingExecutor: SyncSource by inject()

    private val confirmAction: CacheSource by inject()

    init {
        this.scope.launch {
            // `!!` throws inside the coroutine if either load returns no data.
            val patient = FlowRepository.execute(bookingStore).data!!
            val insurances = FlowRepository.execute(categoryStore).data!!
            // Only the first insurance is used; with none, payerId is passed as null.
            val insurance = insurances.firstOrNull()

            // The region key joins country and administrative area, so country "US" and area "CA"
            // give "US-CA".
            val draftResult =
                this@NewAppointmentViewModel.draftStore.executeSafely(
                    StateHandler.Params(
                        insurance?.payerId,
                        "${patient.address.country}-${patient.address.administrativeArea}",
                    ),
                )

            // Categories are fetched only once a draft is ready; otherwise only the draft error,
            // if any, is emitted.
            if (draftResult.isReady) {
                this@NewAppointmentViewModel.setBooking(draftResult.data!!)

                val confirmResult =
                    FlowRepository
                        .execute(
                            this@NewAppointmentViewModel.confirmAction,
                        )

                // Data and error are checked independently, so one result could both fill
                // categories and emit an error.
                if (confirmResult.isReady) {
                    this@NewAppointmentViewModel.applyStateUpdate { copy(categories = confirmResult.data!!) }
                }

                confirmResult.error?.let {
                    this@NewAppointmentViewModel.emitEffect(
                        UiEvent.ErrorEvent(
                            it.error,
                        ),
                    )
                }
            } else {
                draftResult.error?.let {
                    this@NewAppointmentViewModel.emitEffect(
                        UiEvent.ErrorEvent(
                            it.error,
                        ),
                    )
                }
            }

            // This runs after either branch, so loading ends even when the draft or category load
            // failed.
            this@NewAppointmentViewModel.applyStateUpdate { copy(isLoading = false) }
        }
    }

    override fun onAction(action: CategoryAction) {
        when (action) {
            is CategoryAction.SelectCategory -> selectCategory(action.category)

            // Back and Close both only call reset.
            CategoryAction.Back -> this.reset()

            CategoryAction.Close -> this.reset()
        }
    }

    private fun selectCategory(category: Appointment.VisitReason) {
        applyStateUpdate { copy(isLoading = true) }

        // The callback's receiver is the ApiResult, which is why `this` is forwarded.
        bookingExecutor.execute(
            booking.copy(visitReason = category),
            this.scope.coroutineContext,
        ) {
            handleExecuteResult(this)
        }
    }

    /**
     * A result that is not ready must carry an error, or `!!` throws.
     */
    private fun handleExecuteResult(result: ApiResult<*>) {
        applyStateUpdate { copy(isLoading = false) }

        if (result.isReady) {
            this.navigate(Route.ProviderRoute(booking.id))
        } else {
            this.emitEffect(UiEvent.ErrorEvent(result.error!!.error))
        }
    }
}
