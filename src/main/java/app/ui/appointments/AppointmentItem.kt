/*
 * Renders one appointment as a rounded card with three parts: a header showing the provider's
 * avatar, name and title; a trailing video icon or status badge; and rows for the schedule and
 * duration, plus a Join button. One remembered boolean links the header's video icon to an action
 * sheet that is drawn after the card. The icon sets the boolean, and dismissing the sheet or
 * picking its cancel item clears it. Joining and cancelling are not handled here: they pass
 * straight up through the onJoin and onCancel callbacks.
 */
package app.ui.appointments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.model.Appointment
import app.model.Appointment.VisitStatus
import app.theme.AppTheme
import app.ui.appointments.utils.canJoin
import app.ui.appointments.utils.formatSchedule
import app.ui.appointments.utils.isCancelledOrPending
import com.renletro.dreemhealth.R
import kotlin.time.DurationUnit
import ui.core.composables.BottomSheet
import ui.core.composables.BottomSheetItem
import ui.core.composables.ButtonColors
import ui.core.composables.ButtonSize
import ui.core.composables.Gap
import ui.core.composables.Button as IconButton
import ui.core.composables.PrimaryButton
import ui.core.composables.Avatar as ProviderIcon
import ui.core.composables.Separator
import ui.core.composables.DividerSize as SeparatorThickness

@Composable
fun AppointmentItem(appointment: Appointment, onJoin: () -> Unit, onCancel: () -> Unit) {
    // Sheet visibility is kept with remember, so it survives recomposition but starts closed again
    // when this item re-enters composition or the activity is recreated.
    val isSheetOpen = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.themeColors.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar is loaded from the provider's avatarUrl and fixed at 44dp, which sets the
            // minimum height of the header row.
            ProviderIcon(uri = appointment.provider.avatarUrl, modifier = Modifier.size(44.dp))
            Gap(8.dp)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = appointment.provider.fullName,
                    style = AppTheme.textStyles.title,
                    color = AppTheme.themeColors.textPrimary
                )
                Text(
                    text = appointment.provider.title,
                    style = AppTheme.textStyles.subtitle,
                    color = AppTheme.themeColors.textSecondary
                )
            }
            // This weight-1 spacer takes all leftover width in the row, so the video icon or
            // status badge always sits at the card's right edge.
            Spacer(modifier = Modifier.weight(1f))
            // The trailing slot depends on isCancelledOrPending. When it holds, the video icon
            // appears only if canJoin is also true. When it does not hold, the status badge is
            // shown instead.
            if (appointment.isCancelledOrPending) {
                if (appointment.canJoin) {
                    // Tapping this icon only opens the action sheet; it never calls onJoin itself.
                    IconButton(
                        painter = painterResource(R.drawable.ic_video),
                        contentDescription = stringResource(R.string.appointment_actions),
                        colors = ButtonColors(
                            contentColor = AppTheme.themeColors.textSecondary
                        ),
                        onClick = {
                            isSheetOpen.value = true
                        }
                    )
                }
            } else {
                // Completed gets the success colour and every other status gets primary. The same
                // colour tints the icon at full strength and fills the pill behind it at 16%
                // alpha.
                val color =
                    if (appointment.status == VisitStatus.Completed) AppTheme.accentColors.success
                    else AppTheme.accentColors.primary
                Row(
                    modifier =
                        Modifier
                            .background(
                                color = color.copy(alpha = 0.16f),
                                shape = CircleShape
                            )
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(1.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val icon = painterResource(
                        if (appointment.status == VisitStatus.Completed) R.drawable.ic_check
                        else R.drawable.ic_clock
                    )
                    Image(
                        painter = icon,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        colorFilter = ColorFilter.tint(color)
                    )
                    // Cancelled and Completed each have their own string. Any other status falls
                    // through to the upcoming text, so a newly added VisitStatus value would be
                    // labelled as upcoming.
                    Text(
                        text =
                            when (appointment.status) {
                                VisitStatus.Cancelled -> stringResource(R.string.status_cancelled)
                                VisitStatus.Completed -> stringResource(R.string.status_completed)
                                else -> stringResource(R.string.status_upcoming)
                            },
                        style = AppTheme.textStyles.caption,
                        color = AppTheme.themeColors.textTertiary
                    )
                }
            }
        }
        // The thin separator divides the provider header from the schedule details, with 12dp of
        // space on each side.
        Separator(modifier = Modifier.padding(vertical = 12.dp), type = SeparatorThickness.Thin)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_calendar),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(AppTheme.themeColors.iconTint)
            )
            // The full scheduledAt value is handed to formatSchedule, so the date and time format
            // is decided there and not in this card.
            Text(
                text = formatSchedule(appointment.scheduledAt),
                style = AppTheme.textStyles.body,
                color = AppTheme.themeColors.textPrimary
            )
        }
        Gap(4.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_timer),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(AppTheme.themeColors.iconTint)
            )
            // Minutes come from Duration.toInt, which truncates toward zero, so a 90-second slot
            // shows 1 and a 29.9-minute one shows 29. The text is the duration label, a space,
            // then the minutes and the short suffix in parentheses, for example label plus "(30"
            // plus suffix plus ")".
            Text(
                text = stringResource(R.string.duration) + " (" + "${appointment.scheduledAt.duration.toInt(DurationUnit.MINUTES)}${stringResource(R.string.minutes_short)})",
                style = AppTheme.textStyles.body,
                color = AppTheme.themeColors.textPrimary
            )
        }
        // The Join button uses the same isCancelledOrPending condition as the header but has no
        // canJoin check. It calls onJoin directly, without going through the sheet.
        if (appointment.isCancelledOrPending) {
            Gap(12.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                PrimaryButton(
                    text = stringResource(R.string.join),
                    size = ButtonSize.Tiny,
                    onClick = onJoin
                )
            }
        }
    }
    // The sheet is emitted after the Column, outside the card's own layout, and is present only
    // while the flag is true.
    if (isSheetOpen.value) {
        BottomSheet(
            title = stringResource(R.string.appointment_actions),
            onDismiss = { isSheetOpen.value = false }
        ) {
            // The item clears the flag before invoking onCancel, so the sheet closes on the same
            // click whatever onCancel goes on to do.
            BottomSheetItem(
                icon = painterResource(R.drawable.ic_cancel),
                text = stringResource(R.string.cancel_appointment),
                onClick = {
                    isSheetOpen.value = false
                    onCancel()
                }
            )
        }
    }
}
