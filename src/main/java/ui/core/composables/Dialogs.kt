/*
 * Builds modal dialogs that share one layout: an image, a centred title, optional body text and a
 * stacked button area supplied by the caller. The public Dialog wraps the private DialogContent
 * inside a Compose window dialog, and EnableBiometricLoginDialog and ErrorDialog fill it with
 * fixed strings, images and buttons. The dialog stays on screen only while a caller keeps
 * composing it, so button callbacks are how callers close it.
 */
package ui.core.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import errors.ConfirmError
import app.theme.AppTheme
import images.Images
import strings.Strings
import ext.painterError
import ext.stringResource

@Composable
fun Dialog(
    image: Painter,
    title: String,
    text: String = "",
    buttons: @Composable ColumnScope.() -> Unit
) {
    // The empty onDismissRequest ignores back presses and outside taps, so the dialog disappears
    // only when the caller stops composing it.
    androidx.compose.ui.window.Dialog(onDismissRequest = {}, properties = DialogProperties()) {
        DialogContent(image, title, text, buttons)
    }
}

@Composable
private fun DialogContent(
    image: Painter,
    title: String,
    text: String = "",
    buttons: @Composable ColumnScope.() -> Unit
) {
    // Background comes before padding in the chain, so the rounded surface also covers the padded
    // area; heightIn keeps the card at least 200 dp tall even with short content.
    Column(
        modifier = Modifier
            .background(AppTheme.themeColors.surface, RoundedCornerShape(24.dp))
            .heightIn(min = 200.dp)
            .fillMaxWidth()
            .padding(AppTheme.dimensions.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(image, null)
        VerticalSpacer(12.dp)
        Text(
            text = title,
            color = AppTheme.themeColors.title,
            style = AppTheme.textStyles.title,
            textAlign = TextAlign.Center
        )
        // With the default empty text, both the body and its 8 dp spacer are left out, so the
        // buttons sit 20 dp below the title.
        if (text.isNotEmpty()) {
            VerticalSpacer(8.dp)
            Text(
                text = text,
                color = AppTheme.themeColors.body,
                style = AppTheme.textStyles.body,
                textAlign = TextAlign.Center
            )
        }
        VerticalSpacer(20.dp)
        // The caller's lambda runs as this Column's content, so each top-level button it emits is
        // spaced 12 dp from the next.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = buttons
        )
    }
}

@Composable
fun EnableBiometricLoginDialog(onOptionSelected: (Boolean) -> Unit = {}) {
    Dialog(
        image = painterResource(Images.BiometricLogin),
        title = stringResource(Strings.EnableBiometricLoginTitle),
        text = stringResource(Strings.EnableBiometricLoginMessage)
    ) {
        // Both buttons take weight 1f inside this Row, so they split the width equally after the
        // 12 dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            SecondaryButton(
                stringResource(Strings.NotNow),
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Outlined,
                size = ButtonSize.Medium,
            ) { onOptionSelected(false) }
            PrimaryButton(
                stringResource(Strings.Confirm),
                modifier = Modifier.weight(1f),
                size = ButtonSize.Medium,
            ) { onOptionSelected(true) }
        }
    }
}

@Composable
fun ErrorDialog(error: ConfirmError, onDismiss: () -> Unit) {
    Dialog(
        image = painterError(error),
        title = stringResource(error.title),
        text = stringResource(error.description),
    ) {
        // Tapping OK only calls onDismiss; the caller must stop composing this dialog for it to
        // close.
        PrimaryButton(
            text = stringResource(Strings.Ok),
            modifier = Modifier.widthIn(min = 160.dp),
            size = ButtonSize.Medium,
            onClick = onDismiss
        )
    }
}
