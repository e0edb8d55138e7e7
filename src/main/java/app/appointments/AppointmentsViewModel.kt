package app.appointments

import app.appointments.cancel.AppointmentRoute
import app.appointments.confirm.BookingRoute
import app.core.base.BaseViewModel
import app.common.Uuid
import app.common.parseUri
import app.core.ApiResult
import app.data.source.ForceRefreshSource
import app.migrate.PageLoader
import app.model.Appointment
import app.navigation.Route as ExternalRoute
import app.task.execute
import app.telemetry.AnalyticsTracker
import app.tutorial.Route as TutorialRoute
import app.ui.compose.PlayStoreLinks
import app.ui.compose.ZoomAppDetector
import app.videocall.VideoCall
import com.renletro.core.log.Log
import org.koin.core.component.inject

class AppointmentsViewModel : BaseViewModel<AppointmentsViewState, AppointmentAction, app.core.base.UiEvent>(AppointmentsViewState()) {

    // Repositories
    private val profile: ForceRefreshSource by inject()
    private val appointmentRepository: PageLoader by inject()

    // Helpers
    private val zoomManager: ZoomAppDetector by inject()
    private val zoomHelper = PlayStoreLinks()

    // Analytics
    private val analytics: AnalyticsTracker by inject()

    /**
     * Processes user actions related to appointments.
     *
     * @param action The action to perform, such as scheduling, joining, or canceling an appointment.
     */
    override fun onAction(action: AppointmentAction) {
        when (action) {
            is AppointmentAction.ScheduleAppointment -> {
                analytics.trackEvent("book-appointment")
                navigate(BookingRoute.create())
            }

            is AppointmentAction.CancelAppointment -> cancelAppointment(action.id)

            // The first join opens the join-call tutorial instead; closing it marks it seen.
            is AppointmentAction.JoinAppointment -> profile.execute(ForceRefreshSource.Params(false), viewModelScope.coroutineContext) {
                if (data?.tutorial?.hasSeenJoinCall == false) navigate(TutorialRoute.JoinCallRoute) else {
                // With no URL the join is only logged: no analytics event and no navigation.
                if (action.zoomUrl != null) {
                    val zoom = zoomManager.isZoomInstalled();
                    val params = mapOf(
                        "appointment-id" to action.id.toString(),
                        "zoom-installed" to zoom
                    )
                    // Analytics record whether Zoom was installed, before navigating either way.
                    analytics.trackEvent("join-call", params)
                    if (zoom) {
                        navigate(ExternalRoute.BrowserRoute(action.zoomUrl))
                    } else {
                        // Without Zoom installed the user is sent to the store page; the assertion
                        // throws if that URL fails to parse.
                        val url = parseUri(zoomHelper.playStoreUrl)!!
                        navigate(ExternalRoute.BrowserRoute(url))
                    }
                } else {
                    Log.warn("zoomUrl == null")
                }
            }}

            AppointmentAction.PrepareVideoCall -> {
                analytics.trackEvent("prepare-appointment")
                navigate(VideoCall.Screen.Prepare)
            }
        }
    }

    /**
     * Cancels an appointment by its unique identifier.
     *
     * @param id The UUID of the appointment to cancel.
     */
    private fun cancelAppointment(id: Uuid) {
        // The event is tracked before navigating to the reason screen.
        analytics.trackEvent(
            eventName = "cancel-appointment",
            parameters = mapOf("appointment-id" to id.toString()),
        )
        navigate(AppointmentRoute.ReasonRoute(id))
    }

    /**
     * Observation starts at construction, so the state fills without any action from the screen.
     */
    init {
        startObserving()
    }

    /**
     * Starts observing changes in the appointment repository and executing handled events.
     */
    private fun startObserving() {
        // The loader's results are collected in the view model's coroutine context, so collection
        // ends when the view model is cleared.
        execute(appointmentRepository, viewModelScope.coroutineContext) {
            handleExecute(this)
        }
    }

    /**
     * Handles the execution of API results and updates the state accordingly.
     * @param result The result of the API call containing the appointments.
     */
    private fun handleExecute(result: ApiResult<*>) =
        @Suppress("UNCHECKED_CAST")
        (result.data as Pair<List<Appointment>, List<Appointment>>?)?.let { (upcoming, past) ->
            updateState {
                // Upcoming appointments are ordered by start time, earliest first; past
                // appointments keep the order they arrived in.
                copy(
                    upcomingAppointments = upcoming.sortedWith(compareBy { it.scheduledAt.dateRange.start.dateTime }),
                    pastAppointments = past
                )
            }
        }
}
