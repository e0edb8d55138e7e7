package app.theme

import androidx.compose.ui.unit.Dp

/**
 * The theme's spacing: one padding that screens, sheets and dialogs keep from their edges.
 */
data class Dimensions(
    val screenPadding: Dp,
)
