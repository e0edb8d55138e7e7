/*
 * Draws a small pill-shaped badge: a tinted icon beside a text label, on the primary category
 * color. The caller's modifier comes first in the chain, so any size or placement it sets wraps
 * the whole pill, background and padding included.
 */
package ui.tutorial.badge

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.icons.Icons
import strings.Strings
import app.theme.AppTheme

@Composable
fun BadgeNew(
    modifier: Modifier = Modifier
) {
    // Background is applied before padding, so the shape covers the padded area; CircleShape on a
    // row wider than it is tall gives rounded ends.
    Row(
        modifier = modifier
            .background(
                color = AppTheme.categoryColors.primary,
                shape = CircleShape
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription leaves the icon out of accessibility, so the label alone
        // describes the badge.
        Image(
            painter = painterResource(id = Icons.badgeNewIcon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.accentColors.primary)
        )
        Text(
            text = stringResource(id = Strings.badgeNewLabel),
            color = AppTheme.themeColors.onPrimary,
            style = AppTheme.textStyles.label,
        )
    }
}
