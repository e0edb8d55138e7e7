package ui.joincall

import androidx.compose.runtime.Composable

/**
 * The tutorial graph's entry for the join-call tutorial.
 */
@Composable
fun joinCallScreen() = JoinCallScreen()
