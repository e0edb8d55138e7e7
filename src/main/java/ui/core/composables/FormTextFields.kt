/*
 * Adapts the kit's TextField and PasswordTextField to form screens. GenericTextField takes a
 * String, and ValueTextField takes a TextFieldValue and chooses the password field by keyboard
 * type. Both pass the form's label as the kit's hint, and the form's hint or placeholder as the
 * kit's placeholder.
 */
package ui.core.composables

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

/**
 * A one-line form field under the names the profile forms use: [label] is the caption above the
 * text, [hint] the placeholder shown while the field is empty, [icon] an optional trailing icon.
 * It is the String [TextField], which keeps no error text.
 */
@Composable
fun GenericTextField(
    label: String,
    hint: String,
    value: String,
    onValueChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    icon: Painter? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.default(KeyboardType.Text),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) = TextField(
    modifier = modifier,
    hint = label,
    placeholder = hint,
    value = value,
    onValueChange = onValueChanged,
    trailingIcon = icon,
    keyboardOptions = keyboardOptions,
    keyboardActions = keyboardActions,
    enabled = enabled,
)

/**
 * A one-line field over a [TextFieldValue] (the caller keeps cursor and selection): [label] is the
 * caption above the text, [placeholder] shows while it is empty. A [KeyboardType.Password] field is
 * the kit's [PasswordTextField], masked with its show/hide toggle.
 */
@Composable
fun ValueTextField(
    label: String,
    placeholder: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Only the Password type switches fields; NumberPassword and every other type get the plain
    // TextField.
    if (keyboardType == KeyboardType.Password) {
        // The password field gets the IME action and keyboard actions but no keyboardOptions, so
        // its keyboard type is whatever PasswordTextField sets.
        PasswordTextField(
            modifier = modifier,
            hint = label,
            placeholder = placeholder,
            value = value,
            onValueChange = onValueChange,
            imeAction = imeAction,
            keyboardActions = keyboardActions,
        )
    } else {
        // Here KeyboardOptions.default receives both the type and the IME action;
        // GenericTextField's default passes only the type.
        TextField(
            modifier = modifier,
            hint = label,
            placeholder = placeholder,
            value = value,
            onValueChange = onValueChange,
            keyboardOptions = KeyboardOptions.default(keyboardType, imeAction),
            keyboardActions = keyboardActions,
        )
    }
}
