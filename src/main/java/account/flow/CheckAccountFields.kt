/*
 * Helpers shared by the account forms. textField forwards to the kit's TextField, passing label as
 * hint and errorMessage as supportingText. withKeyboard and clickableItem adjust keyboard options
 * and click handling for these forms.
 */
package account.flow

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import ui.core.composables.TextField

/**
 * The kit's text field with the label above, the placeholder inside and the error message under
 * it (empty for none).
 */
@Composable
internal fun textField(
    label: String,
    placeholder: String,
    text: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    errorMessage: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) = TextField(
    hint = label,
    placeholder = placeholder,
    value = text,
    onValueChange = onValueChange,
    keyboardOptions = keyboardOptions,
    keyboardActions = keyboardActions,
    supportingText = errorMessage,
)

/**
 * copy keeps every other option of the receiver and replaces only the keyboard type and IME
 * action. Autocorrect is always turned off, whatever the receiver had.
 */
internal fun KeyboardOptions.withKeyboard(keyboardType: KeyboardType, imeAction: ImeAction): KeyboardOptions =
    copy(keyboardType = keyboardType, imeAction = imeAction, autoCorrectEnabled = false)

/**
 * Plain clickable with its default indication and interaction source.
 */
internal fun Modifier.clickableItem(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
