/*
 * Draws a full-width horizontal line in the theme's separator color, with its thickness set by
 * DividerSize.
 */
package ui.core.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

@Composable
public fun Separator(type: DividerSize, modifier: Modifier = Modifier) {
    // The when has no else branch, so a new DividerSize value will not compile until it gets a
    // thickness here.
    val thickness = when (type) {
        DividerSize.Thin -> 1.dp
        DividerSize.Small -> 2.dp
    }
    Spacer(
        modifier = modifier
            .background(AppTheme.themeColors.separator)
            .fillMaxWidth()
            .height(thickness)
    )
}
