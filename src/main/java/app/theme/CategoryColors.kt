/*
 * Colour set for a highlighted category, in fixed dark and light variants with no shared state.
 * Each factory call builds a new instance, and since this is a data class, two calls of the same
 * factory still compare equal.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of a highlighted category (tutorial badges, the update screen): its main colour, the
 * background it sits on and the colour of content drawn on the main colour.
 */
data class CategoryColors(
    val primary: Color,
    val background: Color,
    val onPrimary: Color,
) {
    companion object {
        fun darkColors() = CategoryColors(
            primary = Color(0xFFFFB86B),
            background = Color(0xFF3D2D6E),
            onPrimary = Color(0xFF170A3D)
        )

        fun lightColors() = CategoryColors(
            primary = Color(0xFFF28C28),
            background = Color(0xFFFDEBD9),
            onPrimary = Color(0xFFFFFFFF)
        )
    }
}
