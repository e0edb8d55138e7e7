/*
 * Lays the bar out as a Column. The first child is a Row at least 56dp tall holding the back item,
 * the lead slot, a weighted title column and the actions; in Scroll mode a thin separator follows.
 * NavigationBarItem, NavigationBarItemClose and NavigationBarAction are building blocks for the
 * bar, and the back item itself is a NavigationBarItem. All of them take their colours and text
 * styles from AppTheme.
 */
package ui.core.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import com.renletro.dreemhealth.R

/**
 * The bar at the top of a screen or sheet: an optional back item, the [lead] slot, the title with
 * an optional description, and the [actions] slot at the end.
 *
 * [scrollMode] tells how the content below relates to the bar: Default sits below it, Scroll has
 * scrolled under it (the bar gets a separator line) and Overlay lets the bar float over the
 * content on a transparent background.
 */
@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    scrollMode: ScrollMode = ScrollMode.Default,
    title: String = "",
    description: String? = null,
    onBackClick: (() -> Unit)? = null,
    lead: @Composable RowScope.() -> Unit = {},
    actions: @Composable RowScope.() -> Unit = NavigationBarSingletons.defaultActions,
) {
    // Only Overlay is transparent; Default and Scroll both paint the surface colour.
    val background = if (scrollMode == ScrollMode.Overlay) Color.Transparent else AppTheme.themeColors.surface
    // The background comes after the caller's modifier, so any padding the caller adds lies
    // outside the painted area.
    Column(modifier = modifier.fillMaxWidth().background(background)) {
        // heightIn with only a minimum lets a title with a description grow the row beyond 56dp
        // instead of clipping it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back item appears only when a handler is given, and always before the lead slot.
            if (onBackClick != null) {
                NavigationBarItem(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = stringResource(R.string.navigation_back),
                    onClick = onBackClick
                )
            }
            lead()
            // weight(1f) gives the title all the width the other items leave, so a long title is
            // cut with an ellipsis instead of pushing the actions off the bar.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
            ) {
                Text(
                    text = title,
                    color = AppTheme.themeColors.title,
                    style = AppTheme.textStyles.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null description leaves only the title; an empty string still adds an empty
                // second line.
                if (description != null) {
                    Text(
                        text = description,
                        color = AppTheme.themeColors.body,
                        style = AppTheme.textStyles.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            actions()
        }
        // The separator is the Column's second child, so it sits below the row and outside the
        // row's horizontal padding.
        if (scrollMode == ScrollMode.Scroll) {
            Separator(DividerSize.Thin)
        }
    }
}

/**
 * A round icon button of the bar.
 */
@Composable
fun NavigationBarItem(
    painter: Painter,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // The clickable comes after the size, so the whole 40dp box responds to touch, not just the
    // 24dp icon.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The tint replaces the painter's own colours with the theme's icon colour.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(AppTheme.themeColors.icon)
        )
    }
}

/**
 * The close item: a cross that closes the screen or sheet.
 */
@Composable
fun NavigationBarItemClose(onClick: () -> Unit) {
    // Reuses NavigationBarItem so the close item has the same size and tint as the back item.
    NavigationBarItem(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.navigation_close),
        onClick = onClick
    )
}

/**
 * A text action at the end of the bar.
 */
@Composable
fun NavigationBarAction(
    text: String = stringResource(R.string.navigation_action),
    onClick: () -> Unit,
) {
    // clickable comes before the padding, so the 8dp padding is part of the touch area.
    Text(
        text = text,
        color = AppTheme.themeColors.text,
        style = AppTheme.textStyles.buttonSmall,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp)
    )
}
