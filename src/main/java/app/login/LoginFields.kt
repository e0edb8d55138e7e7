/*
 * Thin composable wrappers that map the login screen's parameter names onto the UI kit's TextField
 * and PasswordTextField; the label becomes the kit's hint. The plain field takes a String, while
 * the password field takes a TextFieldValue, so the caller owns both the text and its selection. A
 * theme extension exposes the text color under the login code's name.
 */
package app.login

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import app.theme.ThemeColors
import ui.core.composables.PasswordTextField
import ui.core.composables.TextField

/**
 * The kit's text field for a plain string, with the label above and the icon inside.
 */
@Composable
internal fun textFieldString(
    label: String,
    value: String,
    placeHolder: String,
    leadingIcon: Painter? = null,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
) = TextField(
    hint = label,
    placeholder = placeHolder,
    value = value,
    onValueChange = onValueChange,
    trailingIcon = leadingIcon,
    enabled = enabled,
)

/**
 * The kit's masked password field.
 */
@Composable
internal fun passwordTextField(
    label: String,
    placeHolder: String,
    textFieldValue: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) = PasswordTextField(
    hint = label,
    placeholder = placeHolder,
    value = textFieldValue,
    onValueChange = onValueChange,
    imeAction = imeAction,
    keyboardActions = keyboardActions,
)

/**
 * Returns the same color as the theme's text, under the name the login code uses.
 */
internal val ThemeColors.primaryText: Color get() = text
