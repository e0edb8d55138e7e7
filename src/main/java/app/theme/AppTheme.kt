/*
 * Gives composables one entry point to the theme. Every property reads a static composition local,
 * and the alias properties read the same locals, so an alias and its main name always return the
 * same instance. ReadOnlyComposable is allowed because these getters only read, never write to the
 * composition, so Compose can skip creating a group for them. highlightColors is the only property
 * that builds a new object.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Reads the theme's values from their composition locals; each getter only resolves inside
 * [Theme]'s provider scope, otherwise the local's default is returned.
 *
 * Written as the Kotlin that AppTheme.java was compiled from: Kotlin screens read these as
 * composable properties (AppTheme.themeColors), which a Java class cannot offer.
 */
object AppTheme {
    /**
     * The locals are static, so providing a different value recomposes everything below the
     * provider, not only the composables that read it.
     */
    val themeColors: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalThemeColors.current

    val accentColors: AccentColors
        @Composable @ReadOnlyComposable get() = LocalAccentColors.current

    val statusColors: StatusColors
        @Composable @ReadOnlyComposable get() = LocalStatusColors.current

    // Text styles come from TypographyLocal, not ThemeLocals.
    val textStyles: TextStyles
        @Composable @ReadOnlyComposable get() = LocalTextStyles.current

    val categoryColors: CategoryColors
        @Composable @ReadOnlyComposable get() = LocalCategoryColors.current

    // Dimensions come from their own local in DimensionsLocal.
    val dimensions: Dimensions
        @Composable @ReadOnlyComposable get() = LocalDimensions.current

    /** The name most screens use for [themeColors]: the same local. */
    val colors: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalThemeColors.current

    /** The colours text is drawn in (primary, secondary, ...): the same local as [themeColors]. */
    val textColors: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalThemeColors.current

    /** The name most screens use for [textStyles]: the same local. */
    val typography: TextStyles
        @Composable @ReadOnlyComposable get() = LocalTextStyles.current

    /** The names the appointments screens use: [dimensions] (dimens, spacing) and [accentColors]. */
    val dimens: Dimensions
        @Composable @ReadOnlyComposable get() = LocalDimensions.current

    val spacing: Dimensions
        @Composable @ReadOnlyComposable get() = LocalDimensions.current

    val palette: AccentColors
        @Composable @ReadOnlyComposable get() = LocalAccentColors.current

    /** The pressed look of a card: the accent's background tint and its light tone as border. */
    val highlightColors: HighlightColors
        /**
         * A new HighlightColors is allocated on every read. Being a data class, two reads built
         * from the same accent set still compare equal. The value always comes from the accent
         * set's background and primaryLight, so changing either of those in AccentColors changes
         * the pressed look as well.
         */
        @Composable @ReadOnlyComposable get() = LocalAccentColors.current.let { HighlightColors(it.background, it.primaryLight) }
}
