/*
 * Wraps a single Dp. The other four properties are getters over screenPadding, so every name
 * returns the same value, and copy(screenPadding = 20.dp) changes all of them at once.
 */
package app.theme

import androidx.compose.ui.unit.Dp

/**
 * The theme's spacing: one padding that screens, sheets and dialogs keep from their edges.
 */
data class Dimensions(
    val screenPadding: Dp,
) {
    /** The name some screens use for [screenPadding]. */
    val padding: Dp get() = screenPadding
    /** The names the appointments screens use for [screenPadding]. */
    val horizontalPadding: Dp get() = screenPadding
    val horizontal: Dp get() = screenPadding
    /** The name the documents screen uses for [screenPadding]. */
    val screenHorizontalPadding: Dp get() = screenPadding
}
