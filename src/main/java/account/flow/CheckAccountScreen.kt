/*
 * Renders the account check step, where the user enters an email, and turns every interaction into
 * a CheckAccountUserAction sent to the view model's onUserAction. CheckAccountScreen takes state
 * from Screen and passes it, with that handler, into NewEmailContent. NewEmailContent keeps a
 * local editable copy of the email that follows state.email. Once per view model, saved
 * credentials are requested, and any that come back are forwarded as EnterCredential. Back and
 * privacy-policy taps go through small helpers that only send the matching action.
 */
package account.flow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.NavigationBar
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.VerticalSpacer
import ui.core.credentials.rememberCredentialRequester

@Composable
fun CheckAccountScreen(
    viewModel: EmailEntryViewModel = koinViewModel(),
) = Screen(viewModel = viewModel) { state ->
    val requester = rememberCredentialRequester()
    NewEmailContent(
        state = state,
        onAction = viewModel::onUserAction,
    )

    // Pre-fill the credentials when the requester returns some
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, so the request runs once per view model instance rather than on
        // every recomposition; a null result sends nothing.
        requester.requestCredentials()
            ?.let { credential ->
                viewModel.onUserAction(CheckAccountUserAction.EnterCredential(credential.email(), credential.password()))
            }
    }
}

@Composable
private fun NewEmailContent(
    state: CheckAccountViewState = CheckAccountViewState(),
    onAction: (CheckAccountUserAction) -> Unit = {},
) {
    // keep the email state along lifecycle change
    var email by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    // The view model's email wins: whenever it differs from the field, the field is rebuilt from
    // it, which also shows emails filled in from credentials.
    if (email.text != state.email) {
        email = TextFieldValue(state.email, selection = TextRange(state.email.length))
    }

    val focusManager = LocalFocusManager.current

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        NavigationBar(onBackClick = { onBackClick(onAction) })
        Column(
            modifier =
                Modifier
                    .padding(horizontal = AppTheme.dimensions.screenPadding)
                    .padding(bottom = AppTheme.dimensions.screenPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.check_account_title),
                color = AppTheme.themeColors.textPrimary,
                style = AppTheme.textStyles.title,
            )

            VerticalSpacer(32.dp)

            val emailLabel = stringResource(R.string.email).uppercase()
            val placeholder = stringResource(R.string.email_placeholder)
            textField(
                label = emailLabel,
                placeholder = placeholder,
                text = email,
                onValueChange = { newValue ->
                    email = newValue
                    if (email.text != state.email) {
                        // Only real text changes are sent, so moving the caret or changing the
                        // selection does not dispatch EnterEmail.
                        onAction(CheckAccountUserAction.EnterEmail(email.text))
                    }
                },
                errorMessage = if (state.emailValid) "" else stringResource(R.string.invalid_email_error),
                keyboardOptions =
                    KeyboardOptions.Default.withKeyboard(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    ),
                keyboardActions = KeyboardActions(onNext = { focusManager.clearFocus() }),
            )

            // A weight with fill off lets this spacer take up leftover height without forcing it,
            // pushing the link and button toward the bottom.
            Spacer(Modifier.weight(1f, false))

            Text(
                modifier = Modifier.clickableItem(onClick = { onPrivacyPoliciesClick(onAction) }),
                text = stringResource(R.string.privacy_policies),
                color = AppTheme.themeColors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTheme.textStyles.caption,
            )

            VerticalSpacer(16.dp)

            // Enabled state and spinner come straight from the view model; tapping clears focus
            // first so the keyboard closes before Next is dispatched.
            PrimaryButtonWithLoader(
                text = stringResource(R.string.next),
                isLoading = state.isLoading,
                enabled = state.canGoNext,
                onClick = {
                    focusManager.clearFocus()
                    onAction(CheckAccountUserAction.Next)
                },
            )
        }
    }
}

private fun onPrivacyPoliciesClick(onAction: (CheckAccountUserAction) -> Unit) {
    onAction(CheckAccountUserAction.PrivacyPolicies)
}

private fun onBackClick(onAction: (CheckAccountUserAction) -> Unit) {
    onAction(CheckAccountUserAction.Back)
}
