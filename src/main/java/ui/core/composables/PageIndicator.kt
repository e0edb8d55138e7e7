/*
 * Draws a row of 8 dp round dots spaced 8 dp apart, one per pager page. It reads pageCount and
 * currentPage from the PagerState on every composition, so the highlight follows page changes.
 */
package ui.core.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * One dot per page of [pagerState]; the dot of the current page is drawn in the primary colour,
 * the others in the faint separator colour.
 */
@Composable
fun PageIndicator(pagerState: PagerState, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A pager with zero pages draws an empty row; with three pages and currentPage 1, the
        // middle dot gets the primary colour.
        repeat(pagerState.pageCount) { page ->
            val color = if (page == pagerState.currentPage) {
                AppTheme.themeColors.primary
            } else {
                AppTheme.themeColors.separator
            }
            Box(Modifier.size(8.dp).background(color, CircleShape))
        }
    }
}
