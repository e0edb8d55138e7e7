/*
 * Builds the app's bordered text inputs on Compose. The TextFieldValue version of TextField draws
 * an upper-cased hint caption, a BasicTextField with a placeholder and an optional clickable
 * trailing icon, and a footnote slot below. A non-empty label counts as an error message and
 * switches the border and text to the error colour. The String overload keeps a saveable
 * TextFieldValue so the caller owns only the text, then delegates to the TextFieldValue version,
 * and PasswordTextField delegates as well. KeyboardOptions.default supplies the keyboard settings
 * these fields share.
 */
package ui.core.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import com.renletro.dreemhealth.R

@Composable
fun PasswordTextField(
    modifier: Modifier = Modifier,
    hint: String,
    placeholder: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String = "",
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Visibility starts hidden and lives in remember, not rememberSaveable, so it resets to hidden
    // if the composable leaves composition or the state is recreated.
    var passwordVisible by remember { mutableStateOf(false) }
    // The icon shows the action a tap will perform: the "off" drawable while the text is visible,
    // the plain one while it is masked.
    val trailingIcon =
        painterResource(if (passwordVisible) R.drawable.ic_visibility_off else R.drawable.ic_visibility)


    // Each tap on the trailing icon flips passwordVisible, which swaps both the icon and the
    // transformation between masked and plain. The field is forced to a single line with a
    // Password keyboard, and only the IME action comes from the caller.
    TextField(
        modifier = modifier,
        hint = hint,
        placeholder = placeholder,
        value = value,
        onValueChange = onValueChange,
        label = label,
        trailingIcon = trailingIcon,
        onTrailingIconClick = { passwordVisible = !passwordVisible },
        singleLine = true,
        keyboardOptions = KeyboardOptions.default(KeyboardType.Password, imeAction),
        keyboardActions = keyboardActions,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation()
    )
}

@Composable
fun TextField(
    modifier: Modifier = Modifier,
    hint: String,
    placeholder: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String = "",
    trailingIcon: Painter? = null,
    onTrailingIconClick: () -> Unit = {},
    singleLine: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.default(KeyboardType.Text),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    enabled: Boolean = true,
    supportingText: String = ""
) {
    // Set by the inner field's onFocusChanged; it only changes the border when there is no error
    // label.
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)

    // Precedence is error, then focus, then idle. For example, a focused field with label
    // "Required" gets the 1.5dp error border, not the 2dp primary one.
    val borderModifier = if (label.isNotEmpty()) {
        Modifier.border(1.5.dp, AppTheme.statusColors.error, shape)
    } else {
        if (isFocused) {
            Modifier.border(2.dp, AppTheme.colors.primary, shape)
        } else {
            Modifier.border(1.dp, AppTheme.colors.border, shape)
        }
    }

    Column(
        modifier = modifier
    ) {
        // Multi-line fields take weight(1f) inside the outer Column, so the bordered box stretches
        // to the height the caller's modifier leaves over.
        Column(
            modifier = (if (singleLine) borderModifier else borderModifier.weight(1f))
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(text = hint.uppercase(), color = AppTheme.colors.onSurface, style = AppTheme.textStyles.caption)
            Gap(4.dp)
            // A disabled field keeps onSurface text even with an error label, while its border
            // still follows the label rule above.
            val textColor = if (!enabled) {
                AppTheme.colors.onSurface
            } else if (label.isNotEmpty()) {
                AppTheme.statusColors.error
            } else {
                AppTheme.colors.primary
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState -> isFocused = focusState.isFocused },
                enabled = enabled,
                textStyle = AppTheme.textStyles.body.copy(color = textColor),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                cursorBrush = SolidColor(AppTheme.colors.primary),
                decorationBox = { innerTextField ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.weight(1f)) {
                            // The placeholder sits behind innerTextField in the same Box and
                            // appears only while the raw text is empty, whatever the visual
                            // transformation.
                            if (value.text.isEmpty()) {
                                Text(
                                    text = placeholder,
                                    color = AppTheme.colors.onSurface,
                                    style = AppTheme.textStyles.body
                                )
                            }
                            innerTextField()
                        }
                        // The 8dp gap and icon are added only when a painter is given, so fields
                        // without an icon use the full row width for text.
                        if (trailingIcon != null) {
                            Gap(8.dp)
                            // Clicks reach onTrailingIconClick only while the field is enabled.
                            Image(
                                painter = trailingIcon,
                                contentDescription = null,
                                modifier = Modifier.clickable(enabled = enabled, onClick = onTrailingIconClick),
                                colorFilter = ColorFilter.tint(AppTheme.colors.onSurface)
                            )
                        }
                    }
                }
            )
        }
        Gap(2.dp)
        // The error text takes the slot below the field; the supporting text shows only without an error
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Text(text = label, color = AppTheme.statusColors.error, style = AppTheme.textStyles.footnote)
            if (label.isEmpty()) {
                Text(
                    text = supportingText,
                    color = AppTheme.colors.tertiaryText,
                    style = AppTheme.textStyles.footnote
                )
            }
        }
    }
}

@Composable
fun TextField(
    modifier: Modifier = Modifier,
    hint: String,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    trailingIcon: Painter? = null,
    onTrailingIconClick: () -> Unit = {},
    singleLine: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.default(KeyboardType.Text),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    enabled: Boolean = true
) {
    // The saver keeps selection and composition across saved-state restore. The initial value is
    // used only on first composition.
    val state = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(value))
    }
    // This runs on every recomposition and pulls the caller's text into the saved value while
    // keeping its selection, so the caller's string stays the single source of the text.
    state.value = state.value.copy(text = value)
    val textStates = state.value

    // Every edit updates local state, but the caller is notified only when the text itself
    // changes. Moving the cursor in "abc" keeps it.text == value, so only the selection is stored
    // and onValueChange is not called.
    TextField(
        modifier = modifier,
        hint = hint,
        placeholder = placeholder,
        value = textStates,
        onValueChange = {
            state.value = it
            if (value != it.text)
                onValueChange(it.text)
        },
        label = label,
        trailingIcon = trailingIcon,
        onTrailingIconClick = onTrailingIconClick,
        singleLine = singleLine,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        enabled = enabled
    )
}

/**
 * Declared on the companion so calls read KeyboardOptions.default(...). Every field built with it
 * has autocorrect off and no automatic capitalization, and the IME action falls back to Default.
 */
fun KeyboardOptions.Companion.default(
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Default
): KeyboardOptions {
    return KeyboardOptions(
        capitalization = KeyboardCapitalization.None,
        autoCorrectEnabled = false,
        keyboardType = keyboardType,
        imeAction = imeAction
    )
}
