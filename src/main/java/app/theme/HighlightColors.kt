package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The look of a card while it is held down: its background and its border.
 */
data class HighlightColors(
    val background: Color,
    val border: Color,
)
