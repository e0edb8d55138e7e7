package ui.core.utils

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Animates between [off] and [on] as [toggled] changes: [on] while toggled, [off] otherwise.
 */
@Composable
fun animateFloatOnToggle(toggled: Boolean, off: Float, on: Float): State<Float> =
    animateFloatAsState(if (toggled) on else off, label = "toggle")
