/*
 * Groups a button's colors; pressed color defaults to content color at 40% alpha.
 */
package ui.core.composables

import androidx.compose.ui.graphics.Color

data class ButtonColors(
    val backgroundColor: Color = Color.Unspecified,
    val borderColor: Color? = null,
    val contentColor: Color,
    val pressedColor: Color = contentColor.copy(alpha = 0.4f),
)
