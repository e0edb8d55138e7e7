/*
 * Shows the screen that asks the user to confirm their account by email and links it to
 * EmailVerificationViewModel. Screen passes each state update to onStateUpdate, which keeps a
 * local copy, and gives localState to the content lambda. Lifecycle events start verification on
 * resume and stop it on pause. Button taps become VerifyAccountUserAction values sent to the view
 * model. The email-sent dialog is shown from the local copy and is hidden by clearing that copy.
 */
package account.flow

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import org.koin.androidx.compose.koinViewModel
import navigation.ftu.Route.AccountActivatedRoute
import com.renletro.dreemhealth.R as Res
import ext.LifecycleEffect as lifecycleEffect
import app.navigation.RouteOptions
import app.theme.AppTheme
import app.ui.screen.Screen
import ui.core.composables.ButtonSize
import ui.core.composables.NavigationBar
import ui.core.composables.Dialog
import ui.core.composables.PrimaryButton
import ui.core.composables.SecondaryButton

@Composable
fun VerifyAccountScreen(
    viewModel: EmailVerificationViewModel = koinViewModel<EmailVerificationViewModel>(),
) {
    // Holds the latest update cast to VerifyAccountUiState, so an update of any other type becomes
    // null; setting it to null locally does not reach the view model.
    var state by remember { mutableStateOf<VerifyAccountUiState?>(null) }

    Screen(
        viewModel = viewModel,
        navMap = { when(it) {
            // AccountActivatedRoute gets the ClearStack navigation action; every other route gets
            // default RouteOptions.
            AccountActivatedRoute -> RouteOptions(RouteOptions.NavAction.ClearStack)
            else -> RouteOptions()
        } },
        onStateUpdate = { state = it as? VerifyAccountUiState },
    ) { localState ->
        val lifecycleAction: (Lifecycle.Event) -> Unit = { event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.onUserAction(VerifyAccountUserAction.StartVerification)
            if (event == Lifecycle.Event.ON_PAUSE) viewModel.onUserAction(VerifyAccountUserAction.StopVerification)
        }

        // lifecycleAction sends StartVerification on ON_RESUME and StopVerification on ON_PAUSE;
        // it ignores every other lifecycle event.
        lifecycleEffect(viewModel, lifecycleAction)

        // Every button in the content goes straight to viewModel.onUserAction, with no local
        // handling.
        VerifyAccountContent(
            state = localState,
            onAction = viewModel::onUserAction,
        )

        // Checked against the local copy, so after onDismiss clears it the dialog stays hidden
        // until another ShowEmailSentDialog update sets it.
        val showEmailSentDialog = state == VerifyAccountUiState.ShowEmailSentDialog
        if (showEmailSentDialog)
            // The address shown comes from localState, not from the dialog state.
            EmailResentDialog(
                emailAddress = localState.email,
                onDismiss = { state = null },
            )
    }
}

/**
 * Takes the content state and an action callback, both defaulted, and draws the header,
 * illustration and action buttons.
 */
@Composable
private fun VerifyAccountContent(
    state: VerifyAccountContentState = VerifyAccountContentState(),
    onAction: (VerifyAccountUserAction) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            onBackClick = { onAction(VerifyAccountUserAction.Back) },
        )

        Column(
            modifier = Modifier.padding(horizontal = AppTheme.dimens.content),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(Res.string.ert_confirm_account),
                color = AppTheme.themeColors.textHeader,
                style = AppTheme.textStyles.heading1,
            )
            Text(
                text = stringResource(Res.string.email_confirmation_checking_text),
                color = AppTheme.themeColors.textBackground,
                style = AppTheme.textStyles.bodyText,
            )
        }

        // weight(1f) gives this box all the height left under the header, so the image is centred
        // in that space and the buttons sit at its bottom.
        Box(
            modifier = Modifier.weight(1f),
        ) {
            Image(
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(),
                painter = painterResource(Res.drawable.svg_ert_check_email),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
            )

            // Buttons are laid over the bottom of the illustration
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = AppTheme.dimens.content),
            ) {
                PrimaryButton(
                    text = stringResource(Res.string.btn_open_to_email),
                    onClick = { onAction(VerifyAccountUserAction.OpenEmailApp) }
                )

                // Only sends Resend; the dialog appears only if the view model then emits
                // ShowEmailSentDialog.
                SecondaryButton(
                    text = stringResource(Res.string.email_confirmation_didnt_receive_text),
                    modifier = Modifier.padding(vertical = 10.dp),
                    onClick = { onAction(VerifyAccountUserAction.Resend) }
                )
            }
        }
    }
}

/**
 * Puts the email address into the resend message through a string format argument; the single
 * button closes the dialog through onDismiss.
 */
@Composable
private fun EmailResentDialog(
    emailAddress: String,
    onDismiss: () -> Unit,
) {
    Dialog(
        image = painterResource(Res.drawable.ert_email_sent),
        title = stringResource(Res.string.ert_weve_send_message),
        text = stringResource(Res.string.resend_confirmation_dialog_content, emailAddress),
        buttons = {
            PrimaryButton(
                text = stringResource(Res.string.btn_got_it),
                modifier = Modifier.widthIn(min = 160.dp),
                size = ButtonSize.Medium,
                onClick = onDismiss,
            )
        }
    )
}
