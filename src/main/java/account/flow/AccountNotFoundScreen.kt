/*
 * Shows the screen reached when no account is found, with a title, a description, an illustration
 * and a back button stacked top to bottom. AccountNotFoundScreen gets a VerifyAccountNavigator
 * from Koin and hands it to the shared Screen wrapper. It then passes the state that Screen
 * supplies, together with the navigator's onUserAction, into NoAccountContent. The back arrow in
 * the navigation bar and the bottom button both emit the same AccountNotFoundUserAction.Back, so
 * every way of leaving goes through the navigator's single action handler.
 */
package account.flow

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
import com.renletro.dreemhealth.R as DrawableR
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.screen.Screen
import ui.core.composables.NavigationBar
import ui.core.composables.PrimaryButton

@Composable
fun AccountNotFoundScreen(
    navigator: VerifyAccountNavigator = koinViewModel()
) {
    Screen(
        navigator = navigator,
        content = { NoAccountContent(it, navigator::onUserAction) }
    )
}

/**
 * Renders a no account content.
 *
 * @param [state] UI state.
 * @param [onAction] Action handler.
 */
@Composable
@Suppress("LongMethod")
private fun NoAccountContent(
    state: AccountNotFoundUiState = AccountNotFoundUiState.Default,
    onAction: (AccountNotFoundUserAction) -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        NavigationBar(onBackClick = {
            onAction(AccountNotFoundUserAction.Back) })
        Column(
            modifier = Modifier.padding(horizontal = AppTheme.dimensions.x),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.account_not_found_title),
                color = AppTheme.colors.textPrimary,
                style = AppTheme.textStyles.title
            )
            Text(
                text = stringResource(R.string.account_not_found_description),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.textStyles.body
            )
        }
        // weight(1f) gives this Box all the height left after the navigation bar and the two
        // texts. The image is centred in that remaining space and the button sits at its bottom,
        // drawn over the image where the two overlap.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            Image(
                painter = painterResource(id = DrawableR.drawable.account_not_found),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // Horizontal padding is applied before bottom padding, and both use the theme's x
            // dimension, so the button keeps the same side inset as the texts above it.
            PrimaryButton(
                text = stringResource(R.string.account_not_found_back),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = AppTheme.dimensions.x)
                    .padding(bottom = AppTheme.dimensions.x),
                onClick = { onAction(AccountNotFoundUserAction.Back) }
            )
        }
    }
}
