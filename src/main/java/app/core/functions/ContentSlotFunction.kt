package app.core.functions

import androidx.compose.runtime.Composable

/**
 * Slot that draws a screen's content for its current state.
 */
typealias ContentSlotFunction<S> = @Composable (state: S) -> Unit
