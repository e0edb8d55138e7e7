/*
 * Fixed dark and light status colour sets, and each factory call builds a new instance. In both
 * variants, strong and success hold the same colour, so a screen cannot tell those two states
 * apart by colour alone.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Status roles: errors, success, and the middle and top grades of a strength scale (its lowest
 * grade is shown as an error).
 */
data class StatusColors(
    val error: Color,
    val average: Color,
    val strong: Color,
    val success: Color,
) {
    companion object {
        fun darkColors() = StatusColors(
            error = Color(0xFFFF6B6B),
            average = Color(0xFFFFC24D),
            strong = Color(0xFF5CD6A0),
            success = Color(0xFF5CD6A0)
        )

        fun lightColors() = StatusColors(
            error = Color(0xFFD32F2F),
            average = Color(0xFFE08A00),
            strong = Color(0xFF1E9E68),
            success = Color(0xFF1E9E68)
        )
    }
}
