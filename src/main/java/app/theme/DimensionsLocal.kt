@file:JvmName("DimensionsLocal")

package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * Built lazily through the lambda, like the colour locals. Written as the Kotlin that
 * DimensionsLocal.java was compiled from (a Dp cannot be built from Java).
 */
val LocalDimensions: ProvidableCompositionLocal<Dimensions> = staticCompositionLocalOf { createDimensions() }

// The single measurement passed is 28.
private fun createDimensions() = Dimensions(28.dp)
