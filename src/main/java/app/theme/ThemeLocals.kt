/*
 * Declares the four colour composition locals together with their fallback values. JvmName fixes
 * the Java-facing class name to ThemeLocals, so Java callers reach the locals as static getters of
 * that class. A fallback is what any read outside a provider receives: every colour is Unspecified
 * and the gradient has no colour stops, so UI without a theme still gets a value instead of
 * failing. Because the locals are static, replacing a provided value recomposes the whole subtree
 * below the provider.
 */
@file:JvmName("ThemeLocals")

package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/*
 * Composition locals holding the theme's colour sets. Written as the Kotlin that ThemeLocals.java
 * was compiled from (Color.Unspecified and the Brush factory are not callable from Java).
 *
 * Each local gets a factory lambda, not a ready value. The colour set is built only when that
 * lambda is invoked, and every slot starts as Color.Unspecified until [Theme] provides real ones.
 */
val LocalThemeColors: ProvidableCompositionLocal<ThemeColors> = staticCompositionLocalOf { createThemeColors() }
val LocalAccentColors: ProvidableCompositionLocal<AccentColors> = staticCompositionLocalOf { createAccentColors() }
val LocalStatusColors: ProvidableCompositionLocal<StatusColors> = staticCompositionLocalOf { createStatusColors() }
val LocalCategoryColors: ProvidableCompositionLocal<CategoryColors> = staticCompositionLocalOf { createCategoryColors() }

// Arguments are positional. Adding a slot to AccentColors means updating this call in the same
// order.
private fun createAccentColors() = AccentColors(
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Brush.linearGradient(),
)

/**
 * Three values, in constructor order: primary, background, onPrimary.
 */
private fun createCategoryColors() = CategoryColors(
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
)

/**
 * Four values, in constructor order: error, average, strong, success.
 */
private fun createStatusColors() = StatusColors(
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
)

// ThemeColors takes twelve positional colours. Count and order must match the constructor.
private fun createThemeColors() = ThemeColors(
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
)
