/*
 * Holds the accent colour set in two fixed variants, dark and light, and each factory call builds
 * a new instance. accent and imageBackground are computed getters, not stored fields, so copy,
 * equals and toString see only the five constructor values. Each variant's gradient starts at that
 * variant's primary colour and ends at a second stop used nowhere else in the set.
 */
package app.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Accent roles: the highlight colour of selected and new things, its light tint and background,
 * the colour of done things, and a gradient built from the accent.
 */
data class AccentColors(
    val primary: Color,
    val primaryLight: Color,
    val background: Color,
    val success: Color,
    val gradient: Brush,
) {
    /** The names screens read from AppTheme.palette: the accent, and the background behind images. */
    val accent: Color get() = primary
    val imageBackground: Color get() = background

    companion object {
        fun darkColors() = AccentColors(
            primary = Color(0xFFB8A3FF),
            primaryLight = Color(0xFF3D2D6E),
            background = Color(0xFF2A195A),
            success = Color(0xFF5CD6A0),
            gradient = Brush.linearGradient(listOf(Color(0xFFB8A3FF), Color(0xFF7A5CF0)))
        )

        fun lightColors() = AccentColors(
            primary = Color(0xFF6B4EDB),
            primaryLight = Color(0xFFE9E3FC),
            background = Color(0xFFF4F1FE),
            success = Color(0xFF1E9E68),
            gradient = Brush.linearGradient(listOf(Color(0xFF6B4EDB), Color(0xFF9C84F5)))
        )
    }
}
