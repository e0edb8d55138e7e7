/*
 * Renders the contact details form as a composable driven by a view model. ContactDetailsScreen
 * gets the view model from Koin, lets Screen supply the current ContactDetailsViewState, and
 * passes it to ContactDetailsContent along with viewModel::onUserAction. The content reads every
 * displayed value from that state and reports each edit, back press and save tap as a
 * ContactDetailsUserAction, so it keeps no form data of its own. Only the scroll position and the
 * focus manager are local, and the navigation bar and the scrolling form share the scroll state.
 */
package app.contactdetails

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.GenericTextField
import ui.core.composables.NavigationBar
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.ScrollMode
import ui.core.composables.VerticalSpacer
import ui.core.composables.default as textFieldOptions
import app.ui.screen.Screen
import app.theme.AppTheme
import com.renletro.dreemhealth.R
import com.renletro.dreemhealth.R as DesignR
import java.util.Locale

/**
 * The default argument resolves the view model through koinViewModel, so a caller may pass one
 * explicitly or let Koin supply it.
 */
@Composable
fun ContactDetailsScreen(viewModel: ContactDetailsViewModel = koinViewModel()) {
    Screen(
        viewModel = viewModel
    ) { state ->
        ContactDetailsContent(
            state = state,
            onAction = viewModel::onUserAction
        )
    }
}

/**
 * Default arguments let this be called with an empty ContactDetailsViewState and a handler that
 * ignores every action; in normal use both come from ContactDetailsScreen.
 */
@Composable
private fun ContactDetailsContent(
    state: ContactDetailsViewState = ContactDetailsViewState(),
    onAction: (ContactDetailsUserAction) -> Unit = {}
) {
    // Created here rather than inside the inner Column because the navigation bar's scroll mode
    // and the verticalScroll modifier both read this same state.
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    Column(modifier = Modifier) {
        // maxValue is how many pixels the form can scroll. It is 0 when every field fits, which
        // gives ScrollMode.Default, and any positive value, such as 240 on a short screen, gives
        // ScrollMode.Scroll.
        val scrollMode = if (scrollState.maxValue > 0) ScrollMode.Scroll else ScrollMode.Default
        NavigationBar(
            scrollMode = scrollMode,
            title = stringResource(R.string.contact_details_title),
            onBackClick = { onAction(ContactDetailsUserAction.Back) }
        )
        // weight(1f) gives this column the height that remains after the bar and the button, so
        // only the fields scroll and the button stays in view.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(horizontal = AppTheme.dimensions.screenPadding)

        ) {
            VerticalSpacer(AppTheme.dimensions.screenPadding)
            // Uppercasing with Locale.ROOT keeps the header's casing the same in every device
            // language and avoids locale rules such as Turkish dotted and dotless i.
            Text(
                text = stringResource(R.string.contact_details_contact_header).uppercase(Locale.ROOT),
                style = AppTheme.textStyles.title,
                color = AppTheme.themeColors.textSecondary
            )
            VerticalSpacer(12.dp)
            Text(
                text = stringResource(R.string.contact_details_description),
                style = AppTheme.textStyles.body,
                color = AppTheme.themeColors.text
            )
            VerticalSpacer(12.dp)
            // The email can't be edited here, so changes are ignored
            GenericTextField(
                label = stringResource(R.string.contact_details_email_label),
                hint = stringResource(R.string.contact_details_email_hint),
                value = state.email,
                onValueChanged = {},
                icon = painterResource(DesignR.drawable.ic_email),
                enabled = false
            )
            // Each keystroke becomes a PhoneChanged action, and the shown text is read back from
            // state.phone rather than held by the field. Next moves focus to the next field down.
            GenericTextField(
                label = stringResource(R.string.contact_details_phone_label),
                hint = stringResource(R.string.contact_details_phone_hint),
                value = state.phone,
                onValueChanged = { onAction(ContactDetailsUserAction.PhoneChanged(it)) },
                keyboardOptions = KeyboardOptions.textFieldOptions(KeyboardType.Phone, ImeAction.Next),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                )
            )
            Text(
                text = stringResource(R.string.contact_details_address_header).uppercase(Locale.ROOT),
                style = AppTheme.textStyles.title,
                color = AppTheme.themeColors.textSecondary
            )
            VerticalSpacer(12.dp)
            // Each address field sends its own action type and reads the matching property of
            // state.address.
            GenericTextField(
                label = stringResource(R.string.contact_details_address_label),
                hint = stringResource(R.string.contact_details_address_hint),
                value = state.address.firstLine,
                onValueChanged = { onAction(ContactDetailsUserAction.FirstLineChanged(it)) },
                keyboardOptions = KeyboardOptions.textFieldOptions(KeyboardType.Text, ImeAction.Next),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                )
            )
            GenericTextField(
                label = stringResource(R.string.contact_details_address2_label),
                hint = "",
                value = state.address.secondLine,
                onValueChanged = { onAction(ContactDetailsUserAction.SecondLineChanged(it)) },
                keyboardOptions = KeyboardOptions.textFieldOptions(KeyboardType.Text, ImeAction.Next),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                )
            )
            GenericTextField(
                label = stringResource(R.string.contact_details_city_label),
                hint = stringResource(R.string.contact_details_city_hint),
                value = state.address.city,
                onValueChanged = { onAction(ContactDetailsUserAction.CityChanged(it)) },
                keyboardOptions = KeyboardOptions.textFieldOptions(KeyboardType.Text, ImeAction.Next),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                )
            )
            GenericTextField(
                label = stringResource(R.string.contact_details_state_label),
                hint = stringResource(R.string.contact_details_state_hint),
                value = state.address.administrativeArea,
                onValueChanged = { onAction(ContactDetailsUserAction.AdministrativeAreaChanged(it)) },
                keyboardOptions = KeyboardOptions.textFieldOptions(KeyboardType.Text, ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.clearFocus() }
                )
            )
            // No keyboard options or actions are passed, so this field uses GenericTextField's
            // defaults.
            GenericTextField(
                label = stringResource(R.string.contact_details_postal_code_label),
                hint = stringResource(R.string.contact_details_postal_code_hint),
                value = state.address.zipCode,
                onValueChanged = { onAction(ContactDetailsUserAction.ZipCodeChanged(it)) }
            )
        }
        // Placed after the weighted column, so it sits below the scroll area. It is disabled
        // unless state.canSave is true, and it shows its loader while state.isSaving is true.
        PrimaryButtonWithLoader(
            text = stringResource(R.string.contact_details_save),
            modifier = Modifier
                .padding(AppTheme.dimensions.screenPadding),
            onClick = { onAction(ContactDetailsUserAction.Save) },
            enabled = state.canSave,
            isLoading = state.isSaving
        )
    }
}
