/*
 * Builds the modal bottom sheet frame and the rows listed inside it. BottomSheet puts a navigation
 * bar above the caller's content, and the bar's close item calls the same onDismiss as the sheet,
 * so both ways of closing end in one callback.
 */
package ui.core.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.compose.material.ripple
import app.theme.AppTheme
import ext.clickable

@Composable
fun BottomSheet(
	title: String,
	onDismiss: () -> Unit,
	content: @Composable ColumnScope.() -> Unit
) {
	ModalBottomSheet(onDismiss = onDismiss) {
		NavigationBar(
			modifier = Modifier.padding(top = 12.dp),
			scrollMode = ScrollMode.Overlay,
			title = title,
			lead = {
				NavigationBarItemClose(onDismiss)
			}
		)
		// The caller's rows go below the bar, followed by 10dp of spacing at the bottom.
		content()
		VerticalSpacer(10.dp)
	}
}

@Composable
fun BottomSheetItem(
	icon: Painter,
	text: String,
	onClick: () -> Unit
) {
	// The whole 56dp-tall, full-width row is the click target with a ripple; the screen padding is
	// applied after clickable, so it sits inside the touch area.
	Row(
		modifier = Modifier
			.height(56.dp)
			.fillMaxWidth()
			.clickable(
				indication = ripple(),
				onClick = onClick
			)
			.padding(horizontal = AppTheme.dimensions.screenPadding),
		horizontalArrangement = Arrangement.spacedBy(12.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		Image(
			painter = icon,
			contentDescription = null,
			modifier = Modifier.size(20.dp),
			colorFilter = ColorFilter.tint(AppTheme.themeColors.icon)
		)
		Text(
			text = text,
			style = AppTheme.textStyles.body,
			color = AppTheme.themeColors.text
		)
	}
}
