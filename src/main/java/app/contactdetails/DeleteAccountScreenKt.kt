/*
 * Shows the account deletion form (a reason field, a password field and a delete button) and binds
 * it to DeleteAccountViewModel through Screen. Each edit or tap is sent to the view model as a
 * DeleteAccountUserAction, and the DeleteAccountViewState it hands back decides what the fields
 * show, whether the button is enabled and whether the loading look is drawn. A
 * ConfirmAccountDeletion effect opens a dialog whose OK button sends SignOut, and navigating to
 * StartRoute clears the back stack.
 */
package app.contactdetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R as DesignR
import app.navigation.RouteOptions
import app.navigation.start.StartRoute
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import ui.core.composables.IconButtonColors as AppButtonColors
import ui.core.composables.Dialog as InfoDialog
import ui.core.composables.LoadingIndicator
import ui.core.composables.Button as PrimaryButton
import ui.core.composables.SecondaryButton
import ui.core.composables.TextField
import ui.core.composables.NavigationBar as TopBar
import ui.core.composables.ScrollMode as TopBarStyle
import ui.core.composables.ValueTextField
import ui.core.composables.VerticalSpacer as VerticalSpace
import ui.core.composables.default
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel

/**
 * Entry composable; the view model defaults to the one Koin provides, so callers normally pass
 * nothing.
 */
@Composable
internal fun DeleteAccountScreen(viewModel: DeleteAccountViewModel = koinViewModel()) {
    // Set only by the effect handler below and cleared by the dialog's OK button; held with
    // remember, not rememberSaveable.
    var showConfirmationDialog by remember { mutableStateOf(false) }
    // The second lambda maps each target route to RouteOptions and the third receives one-off
    // effects, while the trailing lambda draws the current state.
    Screen(
        viewModel,
        { route ->
            if (route is StartRoute) {
                // Leaving for StartRoute clears the stack, so back cannot return to this screen
                // afterwards.
                RouteOptions(RouteOptions.NavAction.ClearStack)
            } else {
                // Any other route keeps the default options.
                RouteOptions()
            }
        },
        { event -> showConfirmationDialog = event == DeleteAccountEffect.ConfirmAccountDeletion },
    ) { state ->
        DeleteAccountContent(state, viewModel::onUserAction)
    }
    // Drawn after Screen so the dialog sits over the screen content.
    if (showConfirmationDialog) {
        InfoDialog(
            painterResource(DesignR.drawable.dialog_icon),
            stringResource(R.string.delete_account_dialog_title),
            stringResource(R.string.delete_account_dialog_message),
        ) {
            // Hides the dialog before sending SignOut, so it is already gone whatever the sign-out
            // then does.
            SecondaryButton(
                stringResource(R.string.ok),
                Modifier.widthIn(min = 160.dp),
                onClick = {
                    showConfirmationDialog = false
                    viewModel.onUserAction(DeleteAccountUserAction.SignOut)
                },
            )
        }
    }
}

/**
 * Stateless body: reads only state and reports every change through onUserAction, so the defaults
 * let it be drawn without a view model.
 */
@Composable
private fun DeleteAccountContent(
    state: DeleteAccountViewState = DeleteAccountViewState(),
    onUserAction: (DeleteAccountUserAction) -> Unit = {},
) {
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // The TextFieldValue, including cursor and selection, survives configuration changes through
    // its Saver; its text is replaced only when the state's password differs from it.
    var passwordValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue())
    }
    // The field always shows the password held by the state.
    if (passwordValue.text != state.password) passwordValue = passwordValue.copy(text = state.password)
    // The outer column splits into top bar, scrolling form and bottom button.
    Column(Modifier.fillMaxSize()) {
        // The top bar switches to its Scroll style once the form is scrolled by even one pixel, as
        // when scrollState.value is 1.
        TopBar(
            scrollMode = if (scrollState.value > 0) TopBarStyle.Scroll else TopBarStyle.Default,
            title = stringResource(R.string.delete_account),
            onBackClick = { onUserAction(DeleteAccountUserAction.Close) },
        )
        Column(
            Modifier
                .verticalScroll(scrollState)
                .padding(AppTheme.dimens.screenPadding),
        ) {
            Text(
                stringResource(R.string.delete_account_title),
                color = AppTheme.textColors.primary,
                style = AppTheme.typography.body,
            )
            VerticalSpace(30.dp)
            Text(
                stringResource(R.string.delete_account_description),
                color = AppTheme.textColors.primary,
                style = AppTheme.typography.body,
            )
            VerticalSpace(20.dp)
            // The reason text comes straight from state, so each keystroke shows only after
            // ReasonChanged has updated it; Next moves focus on to the password field.
            TextField(
                modifier = Modifier.height(116.dp),
                hint = stringResource(R.string.delete_account_reason_label),
                placeholder = stringResource(R.string.delete_account_reason_placeholder),
                value = state.reasonForDeletion,
                onValueChange = { onUserAction(DeleteAccountUserAction.ReasonChanged(it)) },
                singleLine = false,
                keyboardOptions = KeyboardOptions.default(KeyboardType.Text, ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) }),
            )
            // Keeps the full TextFieldValue locally for cursor and selection but sends only its
            // text up as PasswordChanged; Done clears focus and closes the keyboard.
            ValueTextField(
                label = stringResource(R.string.password_label),
                placeholder = stringResource(R.string.password_placeholder),
                value = passwordValue,
                onValueChange = {
                    passwordValue = it
                    onUserAction(DeleteAccountUserAction.PasswordChanged(it.text))
                },
                keyboardType = KeyboardType.Password,
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            )
        }
        // Takes the column's leftover height so the delete button sits at the bottom when the form
        // is short.
        Spacer(Modifier.weight(1f))
        // While deleting, the box paints a primary-coloured circle behind the hidden button, so
        // the area keeps the button's size and colour around the spinner.
        Box(
            Modifier
                .padding(AppTheme.dimens.screenPadding)
                .let { if (state.isDeleting) it.background(AppTheme.colors.primary, CircleShape) else it },
            contentAlignment = Alignment.Center,
        ) {
            // Alpha 0 only hides the button while deleting; it stays in the layout so the box
            // keeps its size, and canDelete alone decides whether it is enabled.
            PrimaryButton(
                stringResource(R.string.delete_account),
                Modifier.alpha(if (state.isDeleting) 0f else 1f),
                AppButtonColors(
                    containerColor = AppTheme.colors.primary,
                    contentColor = AppTheme.textColors.onPrimary,
                ),
                enabled = state.canDelete,
                onClick = { onUserAction(DeleteAccountUserAction.Submit) },
            )
            // The indicator is centred in the box over the hidden button.
            if (state.isDeleting) {
                LoadingIndicator(Modifier.size(28.dp))
            }
        }
    }
}
