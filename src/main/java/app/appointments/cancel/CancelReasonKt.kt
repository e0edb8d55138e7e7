/*
 * Shows a list of reasons for cancelling an appointment, lets the user pick one, and then
 * continue. CancelReasonScreen gets a view model tied to the appointment id and passes each state
 * it receives to CancelReasonContent. That content shows either a loading indicator or the reason
 * list with an optional continue button. Every tap becomes a CancelAppointmentAction sent to the
 * view model's onUserAction, so the selected reason lives in the state and not in the composables.
 * CancellationReasonItem draws one reason and keeps only its own pressed state locally.
 */
package app.appointments.cancel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.Uuid
import app.model.Appointment.CancellationReason
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import ui.core.composables.ButtonSize
import ui.core.composables.LoadingIndicator
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.PrimaryButton
import ui.core.composables.ScrollMode
import ui.core.composables.VerticalSpacer
import ext.clickable as appClickable

/**
 * With no view model passed in, one is resolved through Koin with appointmentId as its parameter,
 * so each appointment id gets a view model built for that appointment.
 */
@Composable
fun CancelReasonScreen(
    appointmentId: Uuid,
    viewModel: CancelReasonViewModel = koinViewModel(parameters = { parametersOf(appointmentId) }),
) {
    // The lambda renders whatever state Screen hands it, and every action from the content goes
    // back to this same view model.
    Screen(viewModel) { state ->
        CancelReasonContent(state, viewModel::onUserAction)
    }
}

/**
 * Both parameters have defaults, an empty state and a no-op handler, so the content can be called
 * with no arguments.
 */
@Composable
private fun CancelReasonContent(
    state: CancelReasonUiState = CancelReasonUiState(),
    onAction: (CancelAppointmentAction) -> Unit = {},
) {
    Column(modifier = Modifier.fillMaxSize()) {
        NavigationBar(
            scrollMode = ScrollMode.Overlay,
            title = stringResource(R.string.cancel_reason_title),
            description = stringResource(R.string.cancel_reason_subtitle),
            onBackClick = { onAction(CancelAppointmentAction.Back) },
        ) {
            NavigationBarItemClose({ onAction(CancelAppointmentAction.Close) })
        }
        // While loading, a centred indicator fills the area below the navigation bar, and neither
        // the list nor the continue button is shown.
        if (state.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator()
            }
        } else {
            // The list's weight takes the height left over in the Column, keeping the button at
            // the bottom even when the list is taller than the screen.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    horizontal = AppTheme.dimensions.horizontalPadding,
                    vertical = 20.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // An item counts as selected when its code equals the selected reason's code, so
                // equal codes match even across different objects. A tap sends only the code, and
                // the view model must turn it into selectedReason.
                items(state.cancellationReasons) { reason ->
                    CancellationReasonItem(
                        reason = reason,
                        isSelected = state.selectedReason?.code == reason.code,
                        onClick = { onAction(CancelAppointmentAction.SelectCancellationReason(reason.code)) },
                    )
                }
            }
            // The continue button exists only after a reason is selected, so this screen cannot
            // send Next without a selection.
            if (state.selectedReason != null) {
                PrimaryButton(
                    text = stringResource(R.string.continue_button),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dimensions.horizontalPadding, vertical = 0.dp),
                    size = ButtonSize.Medium,
                    onClick = { onAction(CancelAppointmentAction.Next) },
                )
                // This bottom gap is added only together with the button, so with no selection the
                // list reaches the bottom edge.
                VerticalSpacer(24.dp)
            }
        }
    }
}

@Composable
private fun CancellationReasonItem(reason: CancellationReason, isSelected: Boolean, onClick: () -> Unit) {
    // The interaction source is remembered so the clickable and the pressed-state collector share
    // one instance across recompositions. A fresh source on each recomposition would lose the
    // pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(12.dp)
    // Pressed or selected items are highlighted with the accent background and a border
    val itemModifier = if (!isPressed && !isSelected) {
        Modifier.background(AppTheme.colors.surface, shape)
    } else {
        Modifier
            .background(AppTheme.accentColors.background, shape)
            .border(1.dp, AppTheme.accentColors.primary, shape)
    }
    // Background and border come before padding in the chain, so the highlight covers the whole
    // padded item.
    Row(
        modifier = itemModifier
            .padding(horizontal = 16.dp, vertical = 20.dp)
            .appClickable(interactionSource = interactionSource, onClick = { onClick() })
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = reason.name,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.bodyMedium,
            )
            // Reasons with an empty description show only their name, with no empty second line.
            if (reason.description.isNotEmpty()) {
                Text(
                    text = reason.description,
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
        // When selected, the weighted spacer pushes the check icon to the row's end. Its null
        // content description leaves it unannounced by accessibility services.
        if (isSelected) {
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(AppTheme.accentColors.primary),
            )
        }
    }
}
