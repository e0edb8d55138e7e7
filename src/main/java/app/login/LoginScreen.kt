/*
 * Renders the login form and connects it to a LoginViewModel that Koin creates from the incoming
 * email and password credentials. LoginContent draws the UI from a LoginViewState and reports
 * every user interaction as a LoginAction through one callback. LoginScreen supplies that callback
 * as viewModel::onUserAction, which makes the view model the owner of the password text. It also
 * reacts to password manager events by loading or saving credentials, and it clears the back stack
 * when it navigates to the home route.
 */
package app.login

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import permissions.rememberCredentialsStore
import ui.core.composables.EnableBiometricLoginDialog
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.SecondaryButton
import ui.core.composables.NavigationBar
import app.ui.screen.Screen
import com.renletro.dreemhealth.R
import home.HomeRoute
import ui.core.composables.VerticalSpacer
import ui.core.composables.ButtonSize
import app.navigation.RouteOptions
import app.auth.model.AuthCredential
import app.theme.AppTheme

/**
 * Stateless form body, driven entirely by the LoginViewState it receives and reporting changes
 * back through the onAction callback.
 */
@Composable
private fun LoginContent(
    state: LoginViewState = LoginViewState(),
    onAction: (LoginAction) -> Unit = {},
) {
    // TextFieldValue.Saver keeps both the text and the cursor selection across configuration
    // changes, so the cursor position is not lost when the screen is recreated.
    var formState by rememberSaveable(stateSaver = TextFieldValue.Saver){
        mutableStateOf(value = TextFieldValue())
    }
    // Put the cursor at the end when the password is filled in for the first time
    formState = formState.copy(
        text = state.password,
        selection = if (formState.text.isEmpty() && state.password.isNotEmpty()) {
            // Example: the field is empty and the password "abc" arrives from the password
            // manager, so the cursor goes to TextRange(3), after the last character.
            TextRange(state.password.length)
        }else{
            // Once the field holds text, the selection the user set is kept, while the text itself
            // is always replaced by state.password.
            formState.selection
        }
    )

    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        NavigationBar(onBackClick = { onAction(LoginAction.Back) })

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppTheme.dimensions.screenPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When the email row is hidden, the title shows the password string instead of the
            // login string.
            Text(
                text = if (state.showEmail) {
                    stringResource(R.string.login)
                }else{
                    stringResource(R.string.password)
                },
                color = AppTheme.themeColors.primaryText,
                style = AppTheme.textStyles.title
            )
            VerticalSpacer(32.dp)

            if (state.showEmail){
                // The email is shown for reference only: the field is disabled and its change
                // callback ignores input.
                textFieldString(
                    label = stringResource(R.string.email),
                    value = state.email,
                    placeHolder = stringResource(R.string.email_placeholder),
                    leadingIcon = painterResource(R.drawable.ic_email),
                    onValueChange = {},
                    enabled = false
                )
            }

            // The password field and the forgot-password link only appear, with an animation, when
            // state.showPassword is true.
            AnimatedVisibility(visible = state.showPassword) {
                Column(modifier = Modifier) {
                    passwordTextField(
                        label = stringResource(R.string.password),
                        placeHolder = stringResource(R.string.password_placeholder),
                        textFieldValue = formState,
                        onValueChange = { newValue: TextFieldValue ->
                            formState = newValue
                            onAction(LoginAction.EnterPassword(formState.text, isTyping = true))
                        },
                        imeAction = ImeAction.Done,
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                            }
                        )
                    )
                    SecondaryButton(
                        text = stringResource(R.string.forgot_password),
                        modifier = Modifier.offset(y = (-14).dp),
                        size = ButtonSize.Small,
                        onClick = { onAction(LoginAction.ForgotPassword) }
                    )
                }
            }

            Spacer(modifier = Modifier.weight(1f))
            // The button stays disabled while a request is loading or when canLogIn is false.
            // Clearing focus first hides the keyboard before the login starts.
            PrimaryButtonWithLoader(
                modifier = Modifier
                    .padding(
                        bottom = AppTheme.dimensions.screenPadding
                    ),
                text = stringResource(R.string.login),
                onClick = {
                    focusManager.clearFocus()
                    onAction(LoginAction.LogIn)
                },
                isLoading = state.isLoading,
                enabled = state.canLogIn && !state.isLoading
            )
        }
    }
}

/**
 * Entry composable. The view model is keyed to the current ViewModelStoreOwner and built with the
 * given credentials, which may be null.
 */
@Composable
fun LoginScreen(
    credentials: AuthCredential.EmailPassword?,
    viewModel: LoginViewModel = koinViewModel<LoginViewModel>(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
        parameters = { parametersOf(credentials) }
    )
) {
    val credentialsStore = rememberCredentialsStore()
    val scope = rememberCoroutineScope()

    // System back presses send the same Back action as the navigation bar's back button.
    BackHandler { viewModel.onUserAction(LoginAction.Back) }
    Screen(
        viewModel = viewModel,
        routeOptions = { route ->
            if (route.path.contains(
                    HomeRoute.route
                )
            ) {
                RouteOptions(
                    action = RouteOptions.NavAction.ClearStack
                )
            } else {
                RouteOptions()
            }
        },
        onResult = { effect ->
            if (effect == PasswordManagerEvent.AskPasswordManager) {
                // This runs in the composition's scope. If the store returns no credential,
                // nothing is sent. A loaded password is marked isTyping = false to tell it apart
                // from keyboard input.
                scope.launch {
                    credentialsStore.loadCredential()?.let {
                        viewModel.onUserAction(LoginAction.EnterPassword(it.password, false))
                    }
                }
            } else if (effect == PasswordManagerEvent.SaveToPasswordManager) {
                // This uses a new MainScope instead of the composition scope, so leaving the
                // screen does not cancel the save. The email and password are read from the view
                // model state when the coroutine runs, not when the event arrived.
                MainScope().launch {
                    val state = viewModel.state.value
                    credentialsStore.saveCredential(state.email, state.password)
                }

            }
        }
    ) { state ->
        LoginContent(state = state, onAction = viewModel::onUserAction)
        // The biometric prompt is drawn on top of the form. The user's choice becomes either
        // EnableBiometricLogin or SkipBiometricLogin.
        if (state.showEnableBiometricDialog) {
            EnableBiometricLoginDialog(
                onOptionSelected = { enable ->
                    viewModel.onUserAction(
                        if (enable) LoginAction.EnableBiometricLogin else LoginAction.SkipBiometricLogin
                    )
                }
            )
        }
    }
}
