/*
 * Renders a static guidance page with a card of two setup steps, a card with one tip and a fixed
 * footer; its only interactive parts are the back arrow and the store-page button. screen is the
 * entry point: it takes a JalleTiaViewModel from Koin, hands it to Screen and passes content a
 * callback bound to viewModel::onUserAction. content holds no state of its own apart from the
 * scroll position, and it reports each tap as an Action value. Drawables come through the
 * DrawableR alias and strings through R, and both names refer to the same
 * com.renletro.dreemhealth.R class.
 */
package app.jalletia

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.ui.screen.Screen
import com.renletro.dreemhealth.R as DrawableR
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R
import ui.core.composables.ButtonSize
import ui.core.composables.NavigationBar
import ui.core.composables.PrimaryButton
import ui.core.composables.ScrollMode
import ui.core.composables.Separator
import ui.core.composables.DividerSize as SeparatorThickness
import ui.core.composables.Gap as Space

/**
 * Koin supplies the view model by default, so callers pass one only to replace it. Every Action
 * that content emits ends up in onUserAction on this same instance, so Screen and the callbacks
 * always share one view model.
 */
@Composable
fun screen(
    viewModel: JalleTiaViewModel = koinViewModel()
) {
    // The bound reference viewModel::onUserAction is created in this lambda, so content only sees
    // a plain (Action) -> Unit and does not depend on the view model type.
    Screen(viewModel = viewModel) {
        content(
            onAction = viewModel::onUserAction
        )
    }
}

/**
 * The empty default lets content be called without a handler, in which case both taps do nothing.
 * It emits only two actions: Action.Back from the navigation bar and Action.OpenZoomStorePage from
 * the store button.
 */
@Composable
private fun content(
    onAction: (Action) -> Unit = {}
) {
    // rememberScrollState keeps the offset across recompositions and stores it in saved instance
    // state. Without remember, each recomposition would create a new state and jump the list back
    // to the top.
    val scrollState = rememberScrollState()
    Column {
        // Back from the navigation bar sends Back; "Get the app" below opens the store page.
        NavigationBar(
            scrollMode = ScrollMode.Scroll,
            title = stringResource(R.string.customer_appt_store_zoom_prepare_title),
            onBackClick = { onAction(Action.Back) }
        )

        // Only this middle column scrolls. The navigation bar above and the footer below stay
        // fixed, and the weight on this column gives it all the leftover height.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(AppTheme.dimensions.screenPadding)
                .verticalScroll(scrollState)
        ) {
            // The explicit fontSize of 16.sp takes precedence over the size in
            // AppTheme.typography.title. The same pairing is used for the tips header, so both
            // section headers keep the same size.
            Text(
                text = stringResource(R.string.customer_appt_store_zoom_prepare_setup_header),
                color = AppTheme.colors.heading,
                fontSize = 16.sp,
                style = AppTheme.typography.title
            )

            Space(12.dp)

            // fillMaxWidth comes before background so the rounded surface spans the full width,
            // and the padding after it insets the steps inside that fill. Swapping these modifiers
            // would move the 16.dp inside or outside the coloured card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                Row {
                    // A null contentDescription marks the icon as decorative, so accessibility
                    // services read only the title and description beside it.
                    Image(
                        painter = painterResource(DrawableR.drawable.ic_prepare_setup_first),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp)
                    )
                    Space(16.dp)
                    Column {
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_setup_first_title),
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.title
                        )
                        Space(4.dp)
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_setup_first_description),
                            color = AppTheme.colors.secondary,
                            style = AppTheme.typography.body
                        )
                        Space(12.dp)
                        // "Get the app" opens the video app's store page.
                        PrimaryButton(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_confirm_button),
                            size = ButtonSize.Tiny,
                            onClick = { onAction(Action.OpenZoomStorePage) }
                        )
                    }
                }

                // The 20.dp vertical padding on the thin separator is the only spacing between the
                // two steps, because neither Row carries padding of its own.
                Separator(SeparatorThickness.Thin, Modifier.padding(vertical = 20.dp))

                // The second step follows the layout of the first but has no button, so it ends at
                // its description text.
                Row {
                    Image(
                        painter = painterResource(DrawableR.drawable.ic_prepare_setup_second),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp)
                    )
                    Space(16.dp)
                    Column {
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_setup_second_title),
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.title
                        )
                        Space(4.dp)
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_setup_second_description),
                            color = AppTheme.colors.secondary,
                            style = AppTheme.typography.body
                        )
                    }
                }
            }

            Space(32.dp)

            Text(
                text = stringResource(R.string.customer_appt_store_zoom_prepare_tips_header),
                color = AppTheme.colors.heading,
                fontSize = 16.sp,
                style = AppTheme.typography.title
            )

            Space(12.dp)

            // The tips card uses the same surface colour, corner radius and inner padding as the
            // setup card, so the two sections match visually.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                Row {
                    Image(
                        painter = painterResource(DrawableR.drawable.ic_prepare_tips_first),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp)
                    )
                    Space(16.dp)
                    Column {
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_tips_first_title),
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.title
                        )
                        Space(4.dp)
                        Text(
                            text = stringResource(R.string.customer_appt_store_zoom_prepare_tips_first_description),
                            color = AppTheme.colors.secondary,
                            style = AppTheme.typography.body
                        )
                    }
                }
            }
        }

        // The footer follows the weighted column in the outer Column, so it stays pinned below the
        // scrolling area. Its colours are the reverse of the cards: primary is the background and
        // surface is the text colour.
        Row(
            modifier = Modifier
                .background(AppTheme.colors.primary)
                .padding(horizontal = 28.dp, vertical = 20.dp)
        ) {
            // The footer icon has no size modifier, so it is drawn at the intrinsic size of its
            // drawable, unlike the 32.dp step icons.
            Image(
                painter = painterResource(DrawableR.drawable.ic_prepare_footer),
                contentDescription = null
            )
            Space(8.dp)
            Text(
                text = stringResource(R.string.customer_appt_store_zoom_prepare_footer),
                color = AppTheme.colors.surface,
                style = AppTheme.typography.body
            )
        }
    }
}
