/*
 * Draws a pill-shaped bar of text segments and leaves the selection to the caller. It only reports
 * tapped indexes through onItemSelected, and the highlight moves when the caller passes a new
 * indexSelected.
 */
package ui.core.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import ext.clickable

/**
 * A row of equally wide segments, one per item; the segment at [indexSelected] is filled and a tap
 * on any segment reports its index.
 */
@Composable
fun SegmentedControl(
    items: List<String>,
    indexSelected: Int,
    onItemSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The bar is 40 dp tall with 4 dp padding, which leaves exactly the 32 dp that each segment
    // uses.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(AppTheme.colors.backgroundPlusOne, CircleShape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // An indexSelected outside 0..items.lastIndex, such as -1, highlights no segment; tapping
        // the segment already selected still reports its index.
        items.forEachIndexed { index, item ->
            val selected = index == indexSelected
            // Weight 1 splits the width left after the 4 dp gaps evenly, so with three items each
            // segment gets a third whatever its text length; maxLines keeps a long label from
            // growing the height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp)
                    .background(if (selected) AppTheme.colors.primary else Color.Transparent, CircleShape)
                    .clickable { onItemSelected(index) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = item,
                    maxLines = 1,
                    style = AppTheme.typography.buttonSmall,
                    color = if (selected) AppTheme.colors.onPrimary else AppTheme.colors.textSecondary,
                )
            }
        }
    }
}
