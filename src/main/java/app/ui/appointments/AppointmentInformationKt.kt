/*
 * Shows an appointment summary card. The provider's avatar, name and title are centered at the
 * top, followed by a column of icon-and-text rows for the slot's date, its time and the
 * appointment type. Colors, text styles and the outer padding come from AppTheme, so the card
 * follows the current theme.
 */
package app.ui.appointments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ui.core.composables.Avatar as AvatarImage
import ui.core.composables.VerticalSpacer
import app.formatting.slotDateText
import app.formatting.slotTimeText
import app.model.Appointment
import app.model.Provider
import app.theme.AppTheme
import com.renletro.dreemhealth.R as IconR
import com.renletro.dreemhealth.R as StringR

@Composable
fun AppointmentInformation(
    modifier: Modifier = Modifier,
    provider: Provider,
    slot: Appointment.Slot,
) {
    // Modifier order matters here. The screen padding comes before the background, which leaves a
    // margin outside the rounded card, while the 20dp padding after it insets the content inside
    // the card.
    Column(
        modifier = modifier
            .padding(AppTheme.dimensions.screenPadding)
            .background(
                color = AppTheme.themeColors.cardBackground,
                shape = RoundedCornerShape(16.dp)
            )
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AvatarImage(
            provider.avatarUrl,
            Modifier.size(100.dp),
        )
        VerticalSpacer(12.dp)
        Text(
            text = provider.fullName,
            color = AppTheme.themeColors.textPrimary,
            style = AppTheme.textStyles.heading
        )
        VerticalSpacer(4.dp)
        Text(
            text = provider.title,
            color = AppTheme.themeColors.textSecondary,
            style = AppTheme.textStyles.body
        )
        VerticalSpacer(20.dp)
        // spacedBy puts 12dp between the three rows but adds none before the first row or after
        // the last.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Item(
                iconPainter = painterResource(IconR.drawable.ic_slot_date),
                text = slotDateText(slot)
            )
            Item(
                iconPainter = painterResource(IconR.drawable.ic_slot_time),
                text = slotTimeText(slot)
            )
            // Unlike the two rows above, this text comes from a fixed string resource, not from
            // the slot.
            Item(
                iconPainter = painterResource(IconR.drawable.ic_appointment_type),
                text = stringResource(StringR.string.appointment_type)
            )
        }
    }
}

/**
 * One row with a 16dp icon and its text, 8dp apart and vertically centered. The icon is tinted
 * with the theme's icon color so any drawable matches the text.
 */
@Composable
private fun Item(
    iconPainter: Painter,
    text: String,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // only the text beside it.
        Image(
            painter = iconPainter,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(
                AppTheme.themeColors.iconTint
            ),
        )
        Text(
            text = text,
            color = AppTheme.themeColors.textPrimary,
            style = AppTheme.textStyles.body
        )
    }
}
