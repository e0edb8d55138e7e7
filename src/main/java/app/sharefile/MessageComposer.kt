/*
 * Builds a chat-style message input row: an attach button, a multi-line text field, and a trailing
 * button that is a send button when the field has text and an invisible microphone button when it
 * is empty. The caller owns the text value and receives edits through onTextChange. Only the share
 * sheet's visibility is held locally, in a remembered boolean state. Files picked in that sheet go
 * straight to onValueChange.
 */
package app.sharefile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.storage2.FilePath
import com.renletro.dreemhealth.R as IconsR
import com.renletro.dreemhealth.R as StringsR
import ui.core.composables.ButtonColors
import ui.core.composables.IconButton

@Composable
fun messageComposer(
    text: TextFieldValue,
    modifier: Modifier = Modifier,
    onTextChange: (TextFieldValue) -> Unit = {},
    onFocusChanged: (FocusState) -> Unit = {},
    onSend: () -> Unit = {},
    onValueChange: (FilePath, String, String) -> Unit = { _, _, _ -> },
    onClick: () -> Unit = {},
) {
    // remember keeps this flag across recompositions, so the sheet stays open while the text
    // changes.
    val showSheet = remember { mutableStateOf(false) }
    // lines() splits only on line breaks, so "a\nb" has 2 lines and gets the rounded rectangle,
    // while one long line that wraps on screen still counts as 1 and keeps the pill.
    // IntrinsicSize.Min lets the divider and text field, which use fillMaxHeight, match the row's
    // content height.
    Row(
        modifier = modifier
            // Rounded rectangle once the text spans several lines, pill shape otherwise
            .background(
                AppTheme.colors.surface,
                if (text.text.lines().size > 1) RoundedCornerShape(20.dp) else CircleShape
            )
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only opens the sheet; no caller callback runs here.
        IconButton(
            painterResource(IconsR.drawable.ic_attach),
            ButtonColors(contentColor = AppTheme.colors.icon),
            Modifier.size(32.dp),
            contentPadding = PaddingValues(6.dp),
            onClick = { showSheet.writeBoolState(true) },
        )
        Box(
            Modifier
                .background(AppTheme.colors.separator)
                .width(1.dp)
                .fillMaxHeight()
        )
        // weight(1f) gives the field all the width left after the two 32dp buttons and the 1dp
        // divider.
        textInput(
            text,
            onTextChange,
            Modifier
                .fillMaxHeight()
                .weight(1f)
                .onFocusChanged(onFocusChanged)
        )
        // The check counts characters, so whitespace-only text such as " " still shows the send
        // button.
        if (text.text.isEmpty()) {
            // Stays in the layout but is invisible while there is nothing to send
            IconButton(
                painterResource(IconsR.drawable.ic_microphone),
                ButtonColors(contentColor = AppTheme.colors.icon),
                Modifier.size(32.dp).alpha(0f),
                contentPadding = PaddingValues(6.dp),
                onClick = onClick,
            )
        } else {
            // onSend does not clear the field here; the text only changes when the caller passes a
            // new value.
            IconButton(
                painterResource(IconsR.drawable.ic_send),
                ButtonColors(
                    contentColor = AppTheme.colors.surface,
                    backgroundColor = AppTheme.colors.textPrimary,
                ),
                Modifier.size(32.dp),
                contentPadding = PaddingValues(8.dp),
                onClick = onSend,
            )
        }
    }
    // The sheet is composed outside the Row. It closes only through onDismiss, because picking a
    // file just forwards the path and two strings.
    if (showSheet.readBoolState()) {
        ShareFileBottomSheet(
            onDismiss = { showSheet.writeBoolState(false) },
            onFile = onValueChange
        )
    }
}

@Composable
private fun textInput(text: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier) {
    // With maxLines = 4 the field stops growing after four lines and scrolls instead, so the row's
    // intrinsic height stops growing too.
    BasicTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = AppTheme.typography.body.copy(color = AppTheme.colors.textPrimary),
        singleLine = false,
        maxLines = 4,
        cursorBrush = SolidColor(AppTheme.colors.textPrimary),
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) {
                // Placeholder shown while the field is empty
                if (text.text.isEmpty()) {
                    // The placeholder is drawn before innerTextField in the same Box, so the
                    // cursor sits on top of it.
                    Text(
                        stringResource(StringsR.string.message_input_placeholder),
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.textSecondary,
                    )
                }
                innerTextField()
            }
        }
    )
}

/**
 * Thin read and write helpers over the state's value, used for the share sheet flag.
 */
private fun MutableState<Boolean>.readBoolState(): Boolean = value

private fun MutableState<Boolean>.writeBoolState(value: Boolean) {
    this.value = value
}
