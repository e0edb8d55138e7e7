/*
 * Renders the appointments screen from view state supplied through the Screen wrapper. Every user
 * choice (prepare a call, join, cancel, schedule) becomes an AppointmentAction sent to the view
 * model's onUserAction; nothing is handled locally. A two-page pager holds upcoming and past
 * lists, and a segmented control reads and drives the pager's current page, so the pager is the
 * only selection state. Each empty page shows its own image and messages. The prepare-call row
 * shares one interaction source between its click handling and its pressed-state styling.
 */
package app.appointments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.appointments.AppointmentItem
import app.ui.screen.Screen
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.PrimaryButton
import ui.core.composables.ButtonStyle
import ui.core.composables.Gap
import ui.core.composables.NavigationBar
import ui.core.composables.SegmentedControl
import ext.clickable as clickableWithInteraction

/**
 * The view model comes from Koin unless one is passed in. Screen hands the current state to the
 * lambda, and actions flow back through the viewModel::onUserAction reference.
 */
@Composable fun AppointmentsScreen(viewModel: AppointmentsViewModel = koinViewModel()) = Screen(viewModel) { state ->
    AppointmentsContent(state, viewModel::onUserAction)
}

/**
 * Both parameters have defaults, so a call with no arguments renders a default
 * AppointmentsViewState with a no-op action handler.
 */
@Composable private fun AppointmentsContent(
    state: AppointmentsViewState = AppointmentsViewState(),
    onUserAction: (AppointmentAction) -> Unit = {}
) {
    // This scope is tied to the composition and is needed because animateScrollToPage suspends,
    // while onItemSelected is a plain callback.
    val coroutineScope = rememberCoroutineScope()
    // The page count is fixed at 2. Page 0 is upcoming, and any other index falls through to past.
    val pagerState = rememberPagerState(pageCount = { 2 })
    Column(Modifier.fillMaxSize()) {
        NavigationBar(
            title = stringResource(R.string.appointments_title),
        )
        Gap(12.dp)
        val tabTitles = listOf(stringResource(R.string.upcoming), stringResource(R.string.past))
        // indexSelected reads pagerState.currentPage, so a swipe also moves the highlighted
        // segment. A tap animates the pager, which then updates currentPage, keeping both in step
        // without separate state.
        SegmentedControl(
            items = tabTitles,
            indexSelected = pagerState.currentPage,
            onItemSelected = { coroutineScope.launch { pagerState.animateScrollToPage(it) } },
            modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding)
        )
        Gap(24.dp)
        // weight(1f) gives the pager all the height left after the bar, the tabs and the bottom
        // button, so the schedule button stays at the bottom.
        HorizontalPager(pagerState, modifier=Modifier.weight(1f)) { pageIndex ->
            val list = when (pageIndex) {
                0 -> state.upcomingAppointments
                else -> state.pastAppointments
            }
            if (list.isNotEmpty()) {
                Column(Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding)) {
                    // The prepare-call row shows only on page 0 and only when that list has items,
                    // because it sits inside the non-empty branch.
                    if (pageIndex == 0) {
                        PrepareAppointmentButton(onClick = { onUserAction(AppointmentAction.PrepareVideoCall) })
                        Gap(20.dp)
                    }
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        // Each item's callbacks capture that appointment. Join sends both id and
                        // zoomUrl, while cancel sends only the id.
                        items(list) { appointment ->
                            AppointmentItem(
                                appointment = appointment,
                                onJoin = { onUserAction(AppointmentAction.JoinAppointment(appointment.id, appointment.zoomUrl)) },
                                onCancel = { onUserAction(AppointmentAction.CancelAppointment(appointment.id)) }

                            )
                        }
                    }
                }
            } else {
                // The empty state is centred across the full width, and its column is limited to
                // 70% of that width, so the centred text wraps narrower than the page.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(Modifier.fillMaxWidth(0.7f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The picture is chosen per page, and contentDescription is null, which
                        // marks it as decorative for accessibility services.
                        Image(
                            painter = painterResource(
                                if (pageIndex == 0) R.drawable.img_no_upcoming_appointments
                                else R.drawable.img_no_past_appointments
                            ),
                            contentDescription = null
                        )
                        Gap(16.dp)
                        Text(
                            when (pageIndex) {
                                0 -> stringResource(R.string.no_upcoming)
                                else -> stringResource(R.string.no_past)
                            },
                            color = AppTheme.colors.accent,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.bodyS
                        )
                        Gap(4.dp)
                        Text(
                            when (pageIndex) {
                                0 -> stringResource(R.string.no_upcoming_description)
                                else -> stringResource(R.string.no_past_description)
                            },
                            color = AppTheme.colors.textSecondary,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.bodyXS
                        )
                    }
                }
            }
        }
        // This button sits outside the pager, so it shows on both tabs whether or not the lists
        // are empty. Its bottom padding reuses the horizontal padding dimension.
        PrimaryButton(
            text = stringResource(id = R.string.schedule_appointment),
            modifier = Modifier
                .padding(top = 12.dp, bottom = AppTheme.dimensions.horizontalPadding)
                .padding(horizontal = AppTheme.dimensions.horizontalPadding),
            style = ButtonStyle.Outlined,
            onClick = { onUserAction(AppointmentAction.ScheduleAppointment) }
        )
    }
}

/**
 * The same interactionSource is given to the clickable modifier and to collectIsPressedAsState, so
 * the pressed styling follows presses on this row only.
 */
@Composable private fun PrepareAppointmentButton(onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    // The delegated State triggers recomposition when the press starts or ends, which swaps the
    // background and border modifiers below.
    val isPressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(12.dp)
    // Highlighted background and border while the button is held down
    val background = if (isPressed) {
        Modifier
            .background(AppTheme.highlightColors.background, shape)
            .border(1.dp, AppTheme.highlightColors.border, shape)
    } else {
        Modifier
            .background(AppTheme.colors.surface, shape)
            .border(1.dp, AppTheme.colors.outline, shape)
    }
    // Background and border come first in the chain, so they paint the full 64dp box. Vertical
    // padding of 20dp on each side leaves 24dp for content, enough for the 20dp icon.
    Row(
        modifier = background
            .height(64.dp)
            .padding(horizontal = 16.dp, vertical = 20.dp)
            .clickableWithInteraction(interactionSource, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_video_call),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Gap(4.dp)
        Text(
            text = stringResource(id = R.string.prepare_call),
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.accent,
            style = AppTheme.typography.bodyS
        )
        Image(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.icon)
        )
    }
}
