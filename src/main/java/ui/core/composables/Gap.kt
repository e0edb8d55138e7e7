/*
 * Both axes get the size, so a Gap(8.dp) in a Row also makes that row at least 8dp tall.
 */
package ui.core.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Empty space of [size] in both directions, so it separates items of a Row as well as of a Column.
 */
@Composable
fun Gap(size: Dp) {
    Spacer(Modifier.size(size))
}
