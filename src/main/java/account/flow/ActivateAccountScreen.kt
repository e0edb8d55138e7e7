/*
 * Renders a password setup form from the state that PasswordSetupViewModel publishes. Every
 * keystroke in either field is sent back to the view model as EnterPassword, carrying both texts.
 * The view model answers with the strength, the met rules, whether the two passwords match,
 * whether submit is enabled, and the loading flag. ActivateAccountScreen resolves the view model
 * from Koin with the e-mail as its parameter. It hands the state and onUserAction to a stateless
 * content composable. PasswordRules lists every PasswordRule entry, and textRes maps each rule to
 * its label.
 */
package account.flow

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.screen.Screen
import app.validation.PasswordRule
import com.renletro.dreemhealth.R
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import passwordstrength.PasswordStrength
import ui.core.composables.NavigationBar
import ui.core.composables.PasswordTextField
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.VerticalSpacer

/**
 * Account activation: the user chooses a password (strength shown as it is typed, rules listed),
 * confirms it, and submits.
 */
@Composable
fun ActivateAccountScreen(
    email: String,
    viewModel: PasswordSetupViewModel = koinViewModel(parameters = { parametersOf(email) }),
) {
    // System back sends the same Back action as the navigation bar arrow, so the view model alone
    // decides where back leads.
    BackHandler { viewModel.onUserAction(PasswordAction.Back) }
    // Screen supplies each new state. The content gets only the state and a callback, and its
    // defaults let it be composed without a view model.
    Screen(viewModel = viewModel) { state ->
        ActivateAccountContent(state = state, onAction = viewModel::onUserAction)
    }
}

@Composable
private fun ActivateAccountContent(
    state: ActivateAccountViewState = ActivateAccountViewState(),
    onAction: (PasswordAction) -> Unit = {},
) {
    // The initial value is read from state only the first time, or restored after recreation. From
    // then on the local value wins, and TextFieldValue.Saver keeps the cursor and selection across
    // configuration changes. Later changes to state.password1 do not reach the field.
    var password1 by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue(state.password1)) }
    // The confirmation field follows the same rule as the first one.
    var password2 by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue(state.password2)) }
    // Used to hide the keyboard on Done and before submitting.
    val focusManager = LocalFocusManager.current

    // Three parts from top to bottom: the navigation bar, the scrolling form, and the submit
    // button below it.
    Column(modifier = Modifier.fillMaxSize()) {
        NavigationBar(onBackClick = { onAction(PasswordAction.Back) })
        // weight(1f) gives the form all the height left by the bar and the button, so the button
        // always stays on screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppTheme.dimensions.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.activate_account_title),
                color = AppTheme.themeColors.text,
                style = AppTheme.textStyles.title,
            )
            VerticalSpacer(8.dp)
            Text(
                text = state.email,
                color = AppTheme.themeColors.textSecondary,
                style = AppTheme.textStyles.paragraph,
            )
            VerticalSpacer(24.dp)

            // The field takes the free width, and the strength indicator sits to its right, 16 dp
            // apart.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    // password1 is assigned before the action is sent, so the action carries the
                    // new text and not the previous one. Sending both texts lets the view model
                    // recompute strength and matching from one action.
                    PasswordTextField(
                        hint = stringResource(R.string.activate_account_password).uppercase(),
                        placeholder = stringResource(R.string.activate_account_password_placeholder),
                        value = password1,
                        onValueChange = {
                            password1 = it
                            onAction(PasswordAction.EnterPassword(password1.text, password2.text))
                        },
                        imeAction = ImeAction.Next,
                    )
                }
                // Null until the view model has a result, for example before the first keystroke.
                PasswordStrength(strength = state.passwordResult?.strength)
            }
            VerticalSpacer(16.dp)

            // orEmpty means that with no result yet every rule is listed and none is shown as met.
            PasswordRules(met = state.passwordResult?.rules.orEmpty())
            VerticalSpacer(24.dp)

            // A change here also sends both texts, so matching is rechecked from either field.
            PasswordTextField(
                hint = stringResource(R.string.activate_account_confirm_password).uppercase(),
                placeholder = stringResource(R.string.activate_account_password_placeholder),
                value = password2,
                onValueChange = {
                    password2 = it
                    onAction(PasswordAction.EnterPassword(password1.text, password2.text))
                },
                imeAction = ImeAction.Done,
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            )
            // The warning shows whenever the state says the passwords do not match. The view model
            // decides when that is.
            if (!state.passwordsMatching) {
                VerticalSpacer(8.dp)
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.activate_account_passwords_not_matching),
                    color = AppTheme.statusColors.error,
                    style = AppTheme.textStyles.detailText,
                )
            }
            Spacer(Modifier.weight(1f, false))
        }

        // The view model controls enabled through canGoNext. The click clears focus first, so the
        // keyboard closes before Next is handled.
        PrimaryButtonWithLoader(
            modifier = Modifier
                .padding(horizontal = AppTheme.dimensions.screenPadding)
                .padding(bottom = AppTheme.dimensions.screenPadding),
            text = stringResource(R.string.activate_account_submit),
            isLoading = state.isLoading,
            enabled = state.canGoNext,
            onClick = {
                focusManager.clearFocus()
                onAction(PasswordAction.Next)
            },
        )
    }
}

/**
 * Every rule a strong password must meet, the met ones highlighted.
 */
@Composable
private fun PasswordRules(met: Set<PasswordRule>) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Rules are listed in enum declaration order. A new entry shows up here automatically but
        // also needs a branch in textRes.
        PasswordRule.entries.forEach { rule ->
            Text(
                text = stringResource(rule.textRes()),
                color = if (rule in met) AppTheme.themeColors.text else AppTheme.themeColors.textSecondary,
                style = if (rule in met) AppTheme.textStyles.detailTextHighlight else AppTheme.textStyles.detailText,
            )
        }
    }
}

/**
 * The when must cover every PasswordRule, so a new rule fails to compile until it gets a string
 * here.
 */
private fun PasswordRule.textRes(): Int = when (this) {
    PasswordRule.AtLeastEightCharacters -> R.string.activate_account_rule_length
    PasswordRule.AtLeastOneDigit -> R.string.activate_account_rule_digit
    PasswordRule.AtLeastOneUppercase -> R.string.activate_account_rule_uppercase
    PasswordRule.AtLeastOneLowercase -> R.string.activate_account_rule_lowercase
    PasswordRule.AtLeastOneSpecialCharacter -> R.string.activate_account_rule_special
}
