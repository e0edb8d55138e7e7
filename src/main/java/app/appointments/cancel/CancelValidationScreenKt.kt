/*
 * Shows a confirmation step for cancelling one appointment: a navigation bar with back and close,
 * the appointment's provider and time, and buttons to confirm or close. The view model is built
 * through Koin from the appointment id and reason code, and every button sends a ValidationAction
 * to its onUserAction. When the view model emits AppointmentSuccessfullyCanceled, a local flag
 * opens a dialog. Dismissing that dialog clears the flag and only then sends AppointmentCanceled
 * back to the view model.
 */
package app.appointments.cancel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.Uuid
import com.renletro.dreemhealth.R as DesignSystemR
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.appointments.AppointmentInformation
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import ui.core.composables.ButtonSize
import ui.core.composables.PrimaryButton
import ui.core.composables.ButtonStyle
import ui.core.composables.Dialog
import ui.core.composables.Loader
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.ScrollMode as NavigationBarStyle
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.SecondaryButton
import ui.core.composables.VerticalSpacer

@Composable
fun CancelValidationScreen(
    appointmentId: Uuid,
    cancellationReasonCode: String,
    viewModel: CancelAppointmentViewModel = koinViewModel {
        // The appointment id and reason code reach the view model as Koin parameters; this default
        // applies only when no view model is passed in.
        parametersOf(appointmentId, cancellationReasonCode)
    },
) {
    // Kept with remember rather than rememberSaveable, so the open dialog is lost if the
    // composition is recreated.
    var successfullyCancelled by remember { mutableStateOf(false) }

    Screen(
        viewModel = viewModel,
        onEvent = {
            if (it == CancelValidationEvent.AppointmentSuccessfullyCanceled) {
                // Any other event is ignored here.
                successfullyCancelled = true
            }
        },
        content = { state ->
            CancelValidationContent(state, viewModel::onUserAction)
        },
    )

    // Composed beside the Screen rather than inside its content, so the dialog appears over
    // whatever the content currently shows.
    if (successfullyCancelled) {
        AppointmentCancelledDialog(
            onDismiss = {
                successfullyCancelled = false
                viewModel.onUserAction(ValidationAction.AppointmentCanceled)
            },
        )
    }
}

@Composable
private fun CancelValidationContent(
    state: CancelValidationViewState = CancelValidationViewState(),
    onAction: (ValidationAction) -> Unit = {},
) {
    Column(modifier = Modifier.fillMaxSize()) {
        NavigationBar(
            scrollMode = NavigationBarStyle.Overlay,
            title = stringResource(R.string.cancel_validation_title),
            onBackClick = { onAction(ValidationAction.Back) },
        ) {
            // The close icon and the secondary button below both send Close, while the back arrow
            // sends Back.
            NavigationBarItemClose(onClick = { onAction(ValidationAction.Close) })
        }
        // While loading, a centred loader replaces the details and both buttons.
        if (state.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Loader()
            }
        } else {
            // state.appointment is read only once isLoading is false, so the state is expected to
            // hold the appointment by then.
            AppointmentInformation(
                Modifier.fillMaxWidth(),
                state.appointment.provider,
                state.appointment.scheduledAt,
            )
            // The weighted spacer takes the Column's leftover height, pushing both buttons to the
            // bottom.
            Spacer(modifier = Modifier.weight(1f))
            // isCanceling only drives the loader inside the button; the click always sends
            // ValidateCancelAppointment.
            PrimaryButtonWithLoader(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppTheme.spacing.horizontal),
                text = stringResource(R.string.cancel_validation_confirm),
                isLoading = state.isCanceling,
                onClick = { onAction(ValidationAction.ValidateCancelAppointment) },
            )
            VerticalSpacer(8.dp)
            SecondaryButton(
                text = stringResource(R.string.cancel_validation_close),
                modifier = Modifier.padding(horizontal = AppTheme.spacing.horizontal),
                size = ButtonSize.Large,
                onClick = { onAction(ValidationAction.Close) },
            )
            VerticalSpacer(24.dp)
        }
    }
}

/**
 * onDismiss is wired only to the button click; it is not passed to Dialog itself.
 */
@Composable
private fun AppointmentCancelledDialog(onDismiss: () -> Unit) {
    Dialog(
        painterResource(DesignSystemR.drawable.ic_appointment_cancelled),
        stringResource(R.string.appointment_cancelled_title),
    ) {
        PrimaryButton(
            text = stringResource(R.string.appointment_cancelled_button),
            modifier = Modifier.widthIn(min = 160.dp),
            size = ButtonSize.Medium,
            onClick = onDismiss,
        )
    }
}
