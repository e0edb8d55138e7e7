/*
 * Shows the screen that follows account activation: a title, a cropped illustration and a next
 * button, with back presses ignored. The view model's state reaches the content through the
 * dialogContent lambda given to Screen. Every user choice goes back to viewModel.onUserAction as a
 * BiometricLoginAction: Next comes from the button, and Enable or Skip comes from the biometric
 * dialog.
 */
package account.flow

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.EnableBiometricLoginDialog
import ui.core.composables.SecondaryButton
import app.ui.screen.Screen
import app.theme.AppTheme
import com.renletro.dreemhealth.R
import com.renletro.dreemhealth.R as DesignR

/**
 * Hosts the activation screen; the biometric prompt is drawn over the content whenever
 * state.showBiometricPrompt is true.
 */
@Composable
fun AccountActivatedScreen(
    viewModel: BiometricLoginViewModel = koinViewModel(),
) {
    // The state handed to dialogContent drives both the page content and whether the biometric
    // dialog is added on top of it.
    Screen(
        viewModel = viewModel,
        dialogContent = { state ->
            PasswordConfirmedContent(
                state = state,
                onAction = viewModel::onUserAction,
            )

            if (state.showBiometricPrompt) {
                // The dialog only reports a Boolean, which is mapped here: true sends
                // EnableBiometricLogin and false sends SkipBiometricLogin, so the view model only
                // ever receives actions.
                EnableBiometricLoginDialog(
                    onOptionSelected = { enabled ->
                        viewModel.onUserAction(
                            if (enabled) BiometricLoginAction.EnableBiometricLogin
                            else BiometricLoginAction.SkipBiometricLogin
                        )
                    },
                )
            }
        },
    )
}

/**
 * Both parameters have defaults, so this can be called with no arguments; the default onAction
 * ignores every action.
 */
@Composable
private fun PasswordConfirmedContent(
    state: PasswordConfirmedState = PasswordConfirmedState(),
    onAction: (BiometricLoginAction) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Back navigation is swallowed on this screen.
        BackHandler {}

        Text(
            text = stringResource(R.string.account_activated_title),
            color = AppTheme.colors.text,
            modifier = Modifier
                .padding(top = 60.dp)
                .padding(horizontal = AppTheme.spacing.medium),
            style = AppTheme.typography.headline,
        )

        // weight(1f) gives this Box all the height left below the title. That puts the button
        // anchored at BottomCenter at the bottom of the screen and centres the image in the
        // remaining space.
        Box(modifier = Modifier.weight(1f)) {
            // ContentScale.Crop fills the width and may cut off the edges. A null
            // contentDescription means accessibility services skip the image.
            Image(
                painter = painterResource(DesignR.drawable.img_account_activated),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop,
            )

            // The button is declared after the image in the same Box, so it is drawn on top of the
            // image wherever they overlap.
            SecondaryButton(
                text = stringResource(R.string.account_activated_next),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = AppTheme.spacing.medium)
                    .padding(bottom = AppTheme.spacing.medium),
                onClick = { onAction(BiometricLoginAction.Next) },
            )
        }
    }
}
