/*
 * Draws a pill-shaped toggle whose round thumb slides from end to end while the track color fades
 * between the accent and separator colors. Tapping does not change any state itself: it passes the
 * inverted value to onChange, and the thumb and color move only when the caller passes the new
 * checked value back in.
 */
package ui.core.composables

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import ext.clickable
import app.theme.AppTheme

@Composable
public fun Switch(checked: Boolean, onChange: (Boolean) -> Unit) {
    // A bias of -1f puts the thumb at the left edge and 1f at the right; animating the bias slides
    // it between them.
    val alignmentState = animateAlignmentAsState(if (checked) 1f else -1f)
    val backgroundState = animateColorAsState(
        if (checked) AppTheme.accentColors.primary else AppTheme.themeColors.separator,
        label = "backgroundColor"
    )
    // Clickable comes after size, so the whole 52 by 32 dp track takes taps.
    Box(
        modifier = Modifier
            .background(backgroundState.value, CircleShape)
            .size(52.dp, 32.dp)
            .clickable { onChange(!checked) }
            // Its state, as accessibility services (and the start's `screen`) read a switch.
            .semantics { toggleableState = ToggleableState(checked) },
        contentAlignment = alignmentState.value
    ) {
        // A 28.dp thumb plus 2.dp padding on each side makes 32.dp, the track height, so the thumb
        // moves 52 - 32 = 20.dp between the two alignments.
        Spacer(
            modifier = Modifier
                .padding(2.dp)
                .background(AppTheme.themeColors.surface, CircleShape)
                .size(28.dp)
        )
    }
}

@Composable
private fun animateAlignmentAsState(bias: Float): State<BiasAlignment> {
    // derivedStateOf builds a new BiasAlignment only when the animated bias changes, and remember
    // keeps that derived state across recompositions.
    val animatedBias = animateFloatAsState(bias, label = "alignment")
    return remember {
        derivedStateOf {
            // A vertical bias of 0f keeps the thumb centered from top to bottom.
            BiasAlignment(animatedBias.value, 0f)
        }
    }
}
