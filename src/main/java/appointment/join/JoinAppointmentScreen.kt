/*
 * Hosts the join-appointment screen. It obtains a view model keyed by the appointment id and hands
 * it to Screen, which supplies the current state to the content lambda and passes emitted effects
 * to onEvent. The content only shows a centred loader while the state reports loading. A lifecycle
 * observer, tied to the same view model, reacts to resume events.
 */
package appointment.join

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import app.common.Uuid
import app.core.base.UiEvent
import ext.LifecycleEffect
import app.ui.screen.Screen
import ui.core.composables.Loader
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun JoinAppointmentScreen(
    appointmentId: Uuid,
    viewModel: JoinAppointmentViewModel = koinViewModel(
        parameters = {
            parametersOf(appointmentId)
        },
    ),
) {
    var mOnResume = remember { mutableStateOf(false) }
    // Content receives DeleteAccountUiState and forwards user actions to viewModel::onUserAction.
    Screen(
        viewModel = viewModel,
        onEvent = { event: UiEvent ->
            when (event) {
                is JoinAppointmentEvent.JoinZoomMeeting -> {
                }
            }

        },
    ) { state: DeleteAccountUiState ->
        JoinAppointmentContent(state, viewModel::onUserAction)
    }
    LifecycleEffect(viewModel) { event: Lifecycle.Event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                mOnResume.value
            }
            else -> {

            }
        }
    }
}

/**
 * Both parameters have defaults, so the content can be composed without a view model.
 */
@Composable
private fun JoinAppointmentContent(state: DeleteAccountUiState = DeleteAccountUiState(), onEvent: (JoinAppointmentUserAction) -> Unit = {}) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The view model clears isLoading only after it has emitted the join effect.
        if (state.isLoading) {
            Loader()
        }
    }
}
