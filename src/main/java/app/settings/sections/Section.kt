/*
 * Building blocks for a settings list. Section draws an optional caption above a rounded card
 * column, and the item composables fill that column with rows. Every item goes through the private
 * SectionRow, which fixes the width, minimum height, padding, spacing and vertical centring, so
 * all rows line up and differ only in what they place inside. SectionSeparator insets its line by
 * the same horizontal padding the rows use.
 */
package app.settings.sections

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import com.renletro.dreemhealth.R
import ui.core.composables.DividerSize
import ui.core.composables.Separator
import ui.core.composables.Switch
import java.util.Locale

/**
 * A group of settings rows on a card, under an optional upper-case title.
 */
@Composable
fun Section(
    title: String?,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The outer column takes the caller's modifier, so outer padding or placement moves the
    // caption and the card together.
    Column(modifier = modifier.fillMaxWidth()) {
        if (title != null) {
            // Locale.ROOT keeps the upper-casing independent of the device language; under a
            // Turkish locale, for example, "i" would otherwise become a dotted capital.
            Text(
                text = title.uppercase(Locale.ROOT),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.caption,
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
            )
        }
        // A background with a shape draws the rounded card but does not clip the rows placed
        // inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.cardBackground, RoundedCornerShape(16.dp)),
            content = content,
        )
    }
}

/**
 * A row that opens another screen: icon, title and a chevron.
 */
@Composable
fun SectionNavItem(
    icon: Painter,
    title: String,
    onClick: () -> Unit,
) {
    // Only this row type is clickable. The clickable modifier comes before SectionRow's padding in
    // the chain, so the whole padded row is the touch target.
    SectionRow(modifier = Modifier.clickable(onClick = onClick)) {
        // The icon has a null content description, so accessibility services skip it, and its tint
        // replaces the painter's own colours.
        Image(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
        )
        // weight(1f) gives the title all the space left over, which pushes the chevron to the end
        // edge.
        Text(
            text = title,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.body,
            modifier = Modifier.weight(1f),
        )
        Image(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.textTertiary),
        )
    }
}

/**
 * A row that shows a value it does not let the user change.
 */
@Composable
fun SectionValueItem(
    title: String,
    value: String,
) {
    // The value is measured first because it has no weight, so a long value keeps its full width
    // and the title shrinks into whatever remains.
    SectionRow {
        Text(
            text = title,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.body,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * A row with an on/off switch. The switch shows [isChecked]; a tap only reports the wanted value.
 */
@Composable
fun SectionSwitchItem(
    text: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    SectionRow {
        Text(
            text = text,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.body,
            modifier = Modifier.weight(1f),
        )
        Switch(checked = isChecked, onChange = onCheckedChange)
    }
}

/**
 * The line between two rows of a section.
 */
@Composable
fun SectionSeparator() {
    // The 16dp inset on both sides matches the rows' horizontal padding, so the line starts under
    // the row content rather than at the card edge.
    Separator(DividerSize.Thin, Modifier.padding(horizontal = 16.dp))
}

@Composable
private fun SectionRow(
    modifier: Modifier = Modifier,
    content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
) {
    // heightIn comes before padding, so the 12dp vertical padding sits inside the 56dp minimum. A
    // one-line row is therefore exactly 56dp tall, and taller content makes the row grow past it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
