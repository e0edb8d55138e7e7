/*
 * Shows the notification permission prompt: a title and description near the top, an illustration
 * in the remaining height, and a button that sends Grant to the view model.
 * GrantNotificationScreen gets the view model from Koin and lets Screen supply the current state.
 * GrantNotificationContent only draws the layout and reports taps through onAction, so it can also
 * be built from its default state and no-op callback.
 */
package app.permissions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.screen.Screen
import com.renletro.dreemhealth.R as ImagesR
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R as StringsR
import ui.core.composables.PrimaryButton
import ui.core.composables.VerticalSpacer

@Composable
fun GrantNotificationScreen(
    viewModel: GrantNotificationViewModel = koinViewModel()
) {
    // Screen hands the view model's current state into this lambda, and taps are routed to
    // onUserAction.
    Screen(viewModel) { state ->
        GrantNotificationContent(
            state = state,
            onAction = viewModel::onUserAction
        )
    }
}

@Composable
private fun GrantNotificationContent(
    state: ConnectionInfo = ConnectionInfo(),
    onAction: (GrantNotificationUserAction) -> Unit = {}
) {
    // The text block starts after a fixed 60 dp gap, with 12 dp between the title and the
    // description.
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        VerticalSpacer(60.dp)
        Column(
            modifier = Modifier.padding(horizontal = AppTheme.dimensions.screenPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(StringsR.string.grant_notification_title),
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.title
            )
            Text(
                text = stringResource(StringsR.string.grant_notification_description),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.body,
            )
        }
        // weight(1f) gives this box all the height the text leaves free. The image is centred in
        // that space and the button sits on its bottom edge.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            // The image is decorative, so it has no content description. It is scaled to the full
            // width, and its height follows from its aspect ratio.
            Image(
                painter = painterResource(ImagesR.drawable.grant_notification_image),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // This column is declared after the image, so the button is drawn on top where the two
            // overlap.
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(AppTheme.dimensions.screenPadding)
            ) {
                // The tap becomes the single Grant action.
                PrimaryButton(
                    stringResource(StringsR.string.grant_notification_button),
                    onClick = { onAction(GrantNotificationUserAction.Grant) }
                )
            }
        }
    }
}
