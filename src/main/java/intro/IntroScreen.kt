/*
 * Renders the intro screen: a header row with the logo and a help button, a swipeable pager of
 * intro pages with a page indicator, and a full-width start button at the bottom. IntroScreen gets
 * its view model from Koin and passes it to Screen as the state holder. The state Screen hands
 * back, together with the view model's onUserAction, flows into IntroContent, which only forwards
 * to the private layout. Both buttons report taps solely as IntroUserAction values through that
 * callback, and the number of pages comes from the IntroPage entries.
 */
package intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import resources.drawables.Drawables
import strings.Strings
import ui.core.composables.ButtonSize
import ui.core.composables.ButtonStyle
import ui.core.composables.PageIndicator
import ui.core.composables.PrimaryButton
import ui.core.composables.SecondaryButton

@Composable
fun IntroScreen(viewModel: IntroViewModel = koinViewModel<IntroViewModel>()) {
    Screen(
        stateHolder = viewModel,
    ) { state ->
        IntroContent(state, viewModel::onUserAction)
    }
}

/**
 * Both parameters have defaults, the initial state and a no-op handler, so this can be called with
 * no arguments, as previewContentLambda in IntroScreenSingletons does.
 */
@Composable
fun IntroContent(
    state: IntroState = IntroState.initial,
    onAction: (IntroUserAction) -> Unit = ::ignoreAction
) {
    IntroContentLayout(state = state, onAction = onAction)
}

@Composable
private fun IntroContentLayout(
    state: IntroState,
    onAction: (IntroUserAction) -> Unit
) {
    // The page count is IntroPage.entries.size, so adding an entry adds a page. The pager content
    // indexes those same entries by page number, so the count must stay in step with them.
    val pagerState = rememberPagerState(pageCount = { getPageCount() })
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(vertical = AppTheme.dimensions.padding)
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimensions.padding),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Image(
                painter = painterResource(Drawables.logo),
                contentDescription = null
            )

            PrimaryButton(
                text = stringResource(Strings.needHelp),
                style = ButtonStyle.Outlined,
                size = ButtonSize.Tiny,
                onClick = {
                    onAction(IntroUserAction.NeedHelp)
                }
            )
        }

        // weight(1F) gives the pager area all the height left between the header row and the start
        // button. PageIndicator is declared after the pager, so it draws on top of it, 32dp above
        // the bottom edge.
        Box(
            modifier = Modifier.weight(1F),
            contentAlignment = Alignment.BottomCenter
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                pageContent = IntroScreenSingletons.pagerContentLambda
            )
            PageIndicator(
                pagerState,
                Modifier.padding(bottom = 32.dp)
            )
        }

        SecondaryButton(
            text = stringResource(Strings.getStarted),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimensions.padding),
            onClick = {
                onAction(IntroUserAction.GetStarted)
            }
        )
    }
}

/**
 * Default handler used when IntroContent is called without a callback; actions are dropped.
 */
private fun ignoreAction(action: IntroUserAction) {
}

private fun getPageCount(): Int = IntroPage.entries.size
