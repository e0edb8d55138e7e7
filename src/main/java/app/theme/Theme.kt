/*
 * Wraps composable content in the app theme. One dark flag picks the dark or light palette for
 * four color locals and provides them. Inside that scope, a Material color set and font family are
 * built from the same palettes.
 */
package app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The same darkTheme flag picks all four palettes, so dark and light entries never mix.
    var themeColors = LocalThemeColors provides (if (darkTheme) ThemeColors.darkColors() else ThemeColors.lightColors())
    var accentColors = LocalAccentColors provides (if (darkTheme) AccentColors.darkColors() else AccentColors.lightColors())
    var statusColors = LocalStatusColors provides (if (darkTheme) StatusColors.darkColors() else StatusColors.lightColors())
    var categoryColors = LocalCategoryColors provides (if (darkTheme) CategoryColors.darkColors() else CategoryColors.lightColors())

    CompositionLocalProvider(
        themeColors,
        accentColors,
        statusColors,
        categoryColors,
    ) {
        // Surface reuses background, and isLight mirrors darkTheme; the default font family
        // applies to every Material text style.
        MaterialTheme(
            colors = Colors(
                primary = AppTheme.themeColors.intense,
                onPrimary = AppTheme.themeColors.onElement,
                primaryVariant = AppTheme.themeColors.high,
                secondary = AppTheme.themeColors.mediumOne,
                onSecondary = AppTheme.themeColors.onElement,
                secondaryVariant = AppTheme.themeColors.mediumTwo,
                background = AppTheme.themeColors.background,
                onBackground = AppTheme.themeColors.onBackground,
                surface = AppTheme.themeColors.background,
                onSurface = AppTheme.themeColors.onBackground,
                error = AppTheme.statusColors.error,
                onError = AppTheme.themeColors.onElement,
                isLight = !darkTheme,
            ),
            typography = Typography(defaultFontFamily = AppFontFamily),
            content = content
        )
    }
}
