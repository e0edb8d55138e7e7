/*
 * Shows a swipeable tutorial before joining a call and reports closing to a view model.
 * JoinCallScreen hands the view model to Screen, which supplies a state that JoinCallContent
 * receives along with the model's onUserAction as its action callback. The content draws a
 * horizontal pager over TutorialPages.pages, with an indicator and a primary button overlaid at
 * the bottom and a close icon at the top end. Paging lives in local pager state, so the view model
 * only hears JoinCallUserAction.Close, sent from the close icon or from the button on the last
 * page.
 */
package ui.joincall

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R
import com.renletro.dreemhealth.ui.common.AppLogo
import ui.core.composables.ButtonSize as ButtonKind
import ui.core.composables.IconButton
import ui.core.composables.IconButtonColors
import ui.core.composables.PageIndicator
import ui.core.composables.PrimaryButton
import ui.core.composables.VerticalSpacer
import app.theme.AppTheme
import app.theme.Theme
import app.ui.screen.Screen

/**
 * Koin supplies the view model by default, and a caller can pass its own instance instead.
 */
@Composable
fun JoinCallScreen(
    viewModel: JoinCallViewModel = koinViewModel(),
) = Screen(viewModel) { state -> JoinCallContent(state, viewModel::onUserAction) }

/**
 * Both parameters have defaults so the preview can render this with no view model.
 */
@Composable
private fun JoinCallContent(
    state: JoinCallUiState = JoinCallUiState(),
    onAction: (JoinCallUserAction) -> Unit = {},
) {
    // Scope tied to this composition, needed because animateScrollToPage suspends and the button's
    // onClick is not a suspending block.
    val scope = rememberCoroutineScope()
    // The page count is read from TutorialPages.pages on demand, so the pager and the button's
    // last-page checks agree: with three pages the count is 3 and the last index is 2.
    val pagerState = rememberPagerState(
        pageCount = {
            TutorialPages.pages.size
        },
    )
    Box(
        Modifier
            .background(AppTheme.colors.background)
            .fillMaxSize(),
    ) {
        // Bottom padding leaves a strip under the pages where the control column, drawn later in
        // the same Box, sits on top instead of covering the text.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = AppTheme.dimens.screenPadding + 70.dp),
        ) { page ->
            val tutorialPage = TutorialPages.pages[page]
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The image panel takes 56% of the page column's height and aligns the picture to
                // its bottom edge. Its backdrop switches to the surface colour when the system is
                // in dark theme.
                Box(
                    Modifier
                        .background(
                            if (isSystemInDarkTheme()) {
                                AppTheme.colors.surface
                            } else {
                                AppTheme.palette.imageBackground
                            },
                        )
                        .fillMaxHeight(0.56f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // The image is decorative, so it has no content description, and FillWidth
                    // scales it to the panel's width.
                    Image(
                        painter = painterResource(tutorialPage.imageRes),
                        contentDescription = null,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                VerticalSpacer(48.dp)
                AppLogo()
                VerticalSpacer(20.dp)
                Text(
                    text = stringResource(tutorialPage.titleRes),
                    style = AppTheme.typography.title,
                    color = AppTheme.colors.textPrimary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = AppTheme.dimens.screenPadding),
                )
                VerticalSpacer(8.dp)
                Text(
                    text = stringResource(tutorialPage.bodyRes),
                    style = AppTheme.typography.body,
                    color = AppTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = AppTheme.dimens.screenPadding),
                )
                // The weighted spacer absorbs the leftover height below the body text, so the
                // content above keeps its fixed spacing from the top.
                Spacer(Modifier.weight(1f))
            }
        }
        // Drawn after the pager so it stays fixed above it while the pages slide.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(AppTheme.dimens.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PageIndicator(pagerState = pagerState)
            VerticalSpacer(20.dp)
            // The label shows the start string only when the current page is the last index, which
            // matches the branch in onClick below.
            PrimaryButton(
                text = stringResource(
                    if (pagerState.currentPage != TutorialPages.pages.lastIndex) {
                        R.string.join_call_next
                    } else {
                        R.string.join_call_start
                    },
                ),
                size = ButtonKind.Large,
                onClick = {
                    // The last page closes the tutorial, any other page advances to the next one
                    if (pagerState.currentPage == pagerState.pageCount - 1) {
                        onAction(JoinCallUserAction.Close)
                    } else {
                        // The target is always current plus one here, because the last page took
                        // the Close branch above.
                        scope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
            )
        }
        // Close is offered on every page, so the user can leave the tutorial without reaching the
        // last one.
        IconButton(
            icon = painterResource(R.drawable.ic_close),
            colors = IconButtonColors(
                contentColor = AppTheme.colors.textSecondary,
                containerColor = AppTheme.colors.background,
                borderColor = AppTheme.colors.surface,
            ),
            contentPadding = PaddingValues(10.dp),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(20.dp)
                .size(40.dp),
            onClick = { onAction(JoinCallUserAction.Close) },
        )
    }
}

/**
 * Renders the content inside Theme with its default state and a no-op callback.
 */
@Preview
@Composable
private fun JoinCallContentPreview() = Theme {
    JoinCallContent()
}
