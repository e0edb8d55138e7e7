/*
 * Shows the confirmation step for one booking. ConfirmScreen gets a view model keyed by the
 * booking id and passes it to Screen, which hands each state to ConfirmContent. ConfirmContent
 * draws either a loading indicator or the appointment details with a confirm button. Every tap
 * becomes a ConfirmUserAction sent to the view model's onUserAction.
 */
package app.appointments.confirm

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.appointments.confirm.ConfirmUserAction
import app.appointments.confirm.ConfirmViewModel
import app.appointments.confirm.ConfirmViewState
import app.common.Uuid
import com.renletro.dreemhealth.R
import app.ui.appointments.AppointmentInformation
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import ui.core.composables.ErrorDialog
import ui.core.composables.LoadingIndicator
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.ScrollMode

/**
 * The default argument resolves the view model through Koin with bookingId as its parameter, so
 * callers need only the id, though they may pass their own instance.
 */
@Composable
fun ConfirmScreen(bookingId: Uuid, viewModel: ConfirmViewModel = koinViewModel { parametersOf(bookingId) }) {

    Screen(viewModel, errorDialog = { error, onDismiss ->

        ErrorDialog(error) {
            // onDismiss runs first, then BackToSlots is sent, so closing any error dialog on this
            // screen also leads back to slot selection.
            onDismiss()

            viewModel.onUserAction(ConfirmUserAction.BackToSlots)
        }
    }) { state ->
        ConfirmContent(state, viewModel::onUserAction)
    }
}

/**
 * The defaults let this be called with no arguments, drawing an initial ConfirmViewState.
 */
@Composable
private fun ConfirmContent(
    state: ConfirmViewState = ConfirmViewState(),
    onAction: (ConfirmUserAction) -> Unit = {}
) {

    Column(Modifier.fillMaxSize()) {

        NavigationBar(
            scrollMode = ScrollMode.Overlay,
            title = stringResource(R.string.confirm_appointment_title),
            onBackClick = { onAction(ConfirmUserAction.Back) }
        ) {
            NavigationBarItemClose { onAction(ConfirmUserAction.Close) }
        }

        // While loading, only the centred indicator fills the area below the bar; the details and
        // button are not composed.
        if (state.isLoading) {

            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {

                LoadingIndicator()
            }
        } else {

            AppointmentInformation(Modifier.fillMaxWidth(), state.provider, state.slot)

            // The weighted spacer takes the Column's leftover height, pushing the button to the
            // bottom.
            Spacer(Modifier.weight(1f))

            // state.isConfirming drives the button's loader, and each tap sends Confirm.
            PrimaryButtonWithLoader(
                Modifier.padding(top = 18.dp, start = 30.dp, end = 30.dp, bottom = 30.dp),
                stringResource(R.string.confirm_appointment_button), state.isConfirming
            ) { onAction(ConfirmUserAction.Confirm) }
        }
    }
}
