/*
 * Builds the help page in Compose and routes every tap back to the view model. HelpScreen takes a
 * HelpViewModel, from Koin by default, and passes its state and onUserAction into HelpContent,
 * which takes no view model itself. HelpContent draws a navigation bar with a close button above a
 * scrolling column that holds text sections and a button. Each tap becomes one HelpUserAction
 * (Close, GetStarted or SendEmail), and the view model decides where to navigate.
 */
package I8

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.screen.Screen
import com.renletro.dreemhealth.R
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.ButtonSize
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.PrimaryButton
import ui.core.composables.ScrollMode
import ui.core.composables.VerticalSpacer

@Composable
fun HelpScreen(viewModel: HelpViewModel = koinViewModel()) {
    Screen(viewModel) { state ->
        HelpContent(
            state = state,
            onUserAction = viewModel::onUserAction,
        )
    }
}

@Composable
private fun HelpContent(
    state: HelpState = HelpState(),
    onUserAction: (HelpUserAction) -> Unit = {},
) {
    // The navigation bar sits outside the scrolling column, so it stays fixed while the content
    // below it scrolls.
    Column {
        NavigationBar(
            scrollMode = ScrollMode.Overlay,
            title = stringResource(R.string.help_title)
        ) {
            NavigationBarItemClose(onClick = { onUserAction(HelpUserAction.Close) })
        }
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppTheme.dimensions.screenPadding)
        ) {
            Text(
                stringResource(R.string.help_heading),
                color = AppTheme.themeColors.primaryText,
                style = AppTheme.textStyles.body
            )
            VerticalSpacer(16.dp)
            // A null title shows only the body. Background comes before padding, so the card
            // colour and rounded shape cover the padded area and the text sits 16dp inside the
            // card.
            Section(
                null,
                stringResource(R.string.help_intro_body),
                Modifier
                    .background(
                        AppTheme.themeColors.cardBackground,
                        RoundedCornerShape(12.dp)
                    )
                    .padding(16.dp)
            )
            VerticalSpacer(24.dp)
            Section(
                stringResource(R.string.help_second_title), stringResource(
                    R.string.help_second_body,
                )
            )
            VerticalSpacer(16.dp)
            PrimaryButton(
                stringResource(R.string.help_get_started),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                size = ButtonSize.Medium,
                onClick = { onUserAction(HelpUserAction.GetStarted) })
            VerticalSpacer(36.dp)
            Section(
                stringResource(R.string.help_third_title),
                stringResource(R.string.help_third_body),
                Modifier.clickable { onUserAction(HelpUserAction.SendEmail) }
            )
        }
    }
}

@Composable
private fun Section(title: String?, body: String, modifier: Modifier = Modifier) {
    // The caller's modifier applies to this column, so background, padding and click cover both
    // texts together. spacedBy adds the 8dp gap only between children, so a section with no title
    // gets no leading gap.
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        title?.let {
            Text(
                it,
                color = AppTheme.themeColors.primaryText,
                style = AppTheme.textStyles.subtitle
            )
        }
        Text(
            body,
            color = AppTheme.themeColors.secondaryText,
            style = AppTheme.textStyles.body
        )
    }
}
