/*
 * Provides a number wheel and a dialog that hosts wheels. Wheel embeds a platform NumberPicker
 * through AndroidView: the picker is built once, each recomposition pushes the range and value
 * into it, and user scrolls report back through onNumberPicked. WheelDialog shows a title, the
 * caller's wheels in a row and one button.
 */
package ui.core.composables

import android.content.Context
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import app.theme.AppTheme

@Composable
fun Wheel(
    range: ClosedRange<Int>,
    value: Int,
    modifier: Modifier = Modifier,
    onNumberPicked: (value: Int) -> Unit,
) {
    // The factory runs only once, so the listener reads the callback through this state and calls
    // the latest onNumberPicked rather than the one from the first composition.
    val currentOnNumberPicked = rememberUpdatedState(onNumberPicked)
    // The update block sets both bounds before the value, so the value is written against the new
    // range.
    AndroidView(
        factory = { context ->
            NumberPicker(context).apply {
                // Shown values get at least two digits: 5 displays as 05, while 12 or 123 are left
                // unchanged.
                setFormatter { value -> value.toString().padStart(2, '0') }
                setOnValueChangedListener { picker, _, _ -> currentOnNumberPicked.value(picker.value) } }
        },
        modifier = modifier.background(AppTheme.themeColors.surface, RoundedCornerShape(8.dp)),
        update = {
            it.minValue = range.start
            it.maxValue = range.endInclusive
            it.value = value
        },
    )
}

@Composable
fun WheelDialog(
    title: String,
    neutralButton: String,
    onClickNeutralButton: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // The dismiss request is an empty lambda, so back presses and outside taps do not close the
    // dialog; it goes away only when the caller stops composing WheelDialog.
    Dialog({}) {
        WheelDialogContent(title, neutralButton, onClickNeutralButton, content)
    }
}

@Composable
private fun WheelDialogContent(
    title: String,
    neutralButton: String,
    onClickNeutralButton: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .background(AppTheme.themeColors.surface, RoundedCornerShape(24.dp))
            .fillMaxWidth()
            .padding(AppTheme.dimensions.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = AppTheme.textStyles.title,
            color = AppTheme.themeColors.onSurface,
            textAlign = TextAlign.Center,
        )
        // Several wheels passed as content are spread evenly across the full width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) { content() }
        PrimaryButton(
            text = neutralButton,
            modifier = Modifier.widthIn(min = 100.dp),
            size = ButtonSize.Medium,
            onClick = onClickNeutralButton,
        )
    }
}
