package app.navigation

import androidx.compose.animation.AnimatedContentScope

/**
 * Scope a destination's content is drawn in.
 */
typealias ScreenScope = AnimatedContentScope
