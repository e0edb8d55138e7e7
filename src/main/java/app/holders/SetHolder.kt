package app.holders

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composition local holding an optional set; its default value is null.
 */
val lazySet: ProvidableCompositionLocal<Set<Any?>?> = staticCompositionLocalOf { null }
