package app.theme

import androidx.compose.ui.graphics.Color

/**
 * One role set shared by the dark and light palettes, so callers pick a role by name and never
 * branch on the mode themselves.
 */
data class ThemeColors(
    val backgroundMinusTwo: Color,
    val backgroundMinusOne: Color,
    val background: Color,
    val backgroundPlusOne: Color,
    val low: Color,
    val mediumOne: Color,
    val mediumTwo: Color,
    val high: Color,
    val intense: Color,
    val onElement: Color,
    val onBackground: Color,
    val onColor: Color,
) {
    // Role names the UI kit reads. They follow the mapping Theme.kt gives MaterialTheme (primary =
    // intense, onPrimary = onElement, secondary = mediumOne, secondaryVariant = mediumTwo, surface
    // = background); text and lines take the readable and the faint ends of low..intense.
    val primary: Color get() = intense
    val onPrimary: Color get() = onElement
    val secondary: Color get() = mediumOne
    val secondaryVariant: Color get() = mediumTwo
    val surface: Color get() = background
    val onSurface: Color get() = high
    val title: Color get() = intense
    val text: Color get() = intense
    val body: Color get() = high
    val icon: Color get() = high
    val tertiaryText: Color get() = mediumOne
    val separator: Color get() = low
    val border: Color get() = low
    // The scrim behind modal sheets: the darkest role of the light palette.
    val neutral0: Color get() = intense
    // Text and card roles under the names the start screens read: primary text is the readable
    // end, secondary text the body tone, tertiary text the faint tone; cards sit one step above
    // the background.
    val textPrimary: Color get() = intense
    val textSecondary: Color get() = high
    val textTertiary: Color get() = mediumOne
    val primaryText: Color get() = intense
    val secondaryText: Color get() = high
    val onBackgroundVariant: Color get() = high
    val cardBackground: Color get() = backgroundPlusOne
    // Names the appointments screens read: headings and accent text take the readable end, icons
    // the body tone (iconSecondary the faint one), outlines the line tone.
    val heading: Color get() = intense
    val accent: Color get() = intense
    val iconTint: Color get() = high
    val iconSecondary: Color get() = mediumOne
    val outline: Color get() = low

    companion object {
        /**
         * Both palettes set onElement to white and onColor to the same purple, so only the
         * remaining roles differ between modes.
         */
        fun darkColors() = ThemeColors(
            backgroundMinusTwo = Color(0xFF8981B9),
            backgroundMinusOne = Color(0xFF0D0029),
            background = Color(0xFF170A3D),
            backgroundPlusOne = Color(0xFF2A195A),
            low = Color(0xFF3D2D6E),
            mediumOne = Color(0xFF8981B9),
            mediumTwo = Color(0xFFA199D7),
            high = Color(0xFFD0C5F0),
            intense = Color(0xFFFFFFFF),
            onElement = Color(0xFFFFFFFF),
            onBackground = Color(0xFFFFFFFF),
            onColor = Color(0xFF54477B)
        )

        /**
         * In this palette the background roles get lighter from backgroundMinusOne to
         * backgroundPlusOne, which is pure white, while low to intense get darker.
         */
        fun lightColors() = ThemeColors(
            backgroundMinusTwo = Color(0xFFAA8D77),
            backgroundMinusOne = Color(0xFFF3ECE7),
            background = Color(0xFFFBF8F6),
            backgroundPlusOne = Color(0xFFFFFFFF),
            low = Color(0xFFD4D1DE),
            mediumOne = Color(0xFF968FAB),
            mediumTwo = Color(0xFF746994),
            high = Color(0xFF54477B),
            intense = Color(0xFF2A195A),
            onElement = Color(0xFFFFFFFF),
            onBackground = Color(0xFF2A195A),
            onColor = Color(0xFF54477B)
        )

    }
}
