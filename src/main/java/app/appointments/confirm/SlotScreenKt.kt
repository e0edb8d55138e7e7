/*
 * Renders a screen for picking an appointment slot. SlotScreen gets a view model from Koin for the
 * booking id and passes its state to SlotContent, which shows either a loading indicator or a lazy
 * list of date cards with a confirm button below. Which card is expanded is kept in saveable local
 * state, and only one card can be expanded at a time. The chosen slot comes from the view-model
 * state, and taps go back to onUserAction as SlotAction values. An expanded card lays its slots
 * out three per row with SlotItem, which animates the colours of the selected slot.
 */
package app.appointments.confirm

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.common.Uuid
import app.model.Appointment
import app.theme.AppTheme
import app.ui.screen.Screen
import datetime.today
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import com.renletro.dreemhealth.R as CoreR
import ui.core.composables.NavigationBarItemClose as CloseButton
import ui.core.composables.LoadingIndicator
import ui.core.composables.NavigationBar
import ui.core.composables.ScrollMode as NavigationBarStyle
import ui.core.composables.PrimaryButtonWithLoader
import ui.core.composables.VerticalSpacer
import ui.core.utils.animateFloatOnToggle
import ext.clickable as fadedClickable
import ext.formatLongStyle
import ext.formatShortTime

/**
 * The default view model is resolved by Koin with bookingId as its parameter, so a caller may also
 * pass a view model directly.
 */
@Composable
fun SlotScreen(
    bookingId: Uuid,
    viewModel: SlotSelectionViewModel = koinViewModel { parametersOf(bookingId) }
) {
    Screen(viewModel) { state ->
        SlotContent(state, viewModel::onUserAction)
    }
}

@Composable
private fun format(date: LocalDate): String {
    // today is read again on each composition and matched by LocalDate equality. If today is day
    // N, day N gives the "today" string, day N+1 gives "tomorrow", and day N+2 or any earlier day
    // falls through to the long-style format.
    val today = LocalDate.today()
    return when (date) {
        today -> stringResource(R.string.today)
        today.plus(1, DateTimeUnit.DAY) -> stringResource(R.string.tomorrow)
        else -> date.formatLongStyle()
    }
}

@Composable
private fun Item(
    slotsByDate: SlotsByDate,
    selected: Boolean,
    selectedSlot: Appointment.Slot?,
    expand: () -> Unit,
    collapse: () -> Unit,
    onAction: (Appointment.Slot) -> Unit
) {
    // When the card is collapsed this click target wraps the whole card. When it is expanded, it
    // wraps only the header row, so tapping a slot chip inside the card does not collapse it.
    val clickModifier = Modifier.fadedClickable(
        indication = ripple(),
        onClick = { if (selected) collapse() else expand() }
    )
    // The arrow's rotation animates between the two angles as selected flips.
    val rotation by animateFloatOnToggle(selected, 270f, 90f)
    Column(
        Modifier
            .then(if (!selected) clickModifier else Modifier)
            .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(if (selected) clickModifier else Modifier) {
            Text(
                format(slotsByDate.date),
                style = AppTheme.typography.title,
                color = AppTheme.colors.textPrimary
            )
            Spacer(Modifier.weight(1f))
            Image(painterResource(CoreR.drawable.ic_arrow), null, Modifier.rotate(rotation))
        }
        // The target state is the inverse of selected, so true means collapsed and shows the slot
        // count, while false shows the slot grid. The incoming content fades in and slides up at
        // full scale, and the outgoing content fades and shrinks.
        AnimatedContent(!selected, transitionSpec = {
            (scaleIn(initialScale = 1f) + fadeIn() +
                slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Up)) togetherWith
                (fadeOut() + scaleOut())
        }, label = "expanding") {
            Column {
                if (it) {
                    VerticalSpacer(4.dp)
                    Text(
                        stringResource(R.string.slots_available, slotsByDate.slots.size),
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.textSecondary
                    )
                } else {
                    // Slots are laid out three per row; empty cells keep the widths equal.
                    var index = 0
                    // index advances once per cell, including the spacer cells, so the loop always
                    // ends. For example, 7 slots give three rows covering indices 0–2, 3–5 and
                    // 6–8, and indices 7 and 8 become spacers.
                    while (index < slotsByDate.slots.size) {
                        VerticalSpacer(12.dp)
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            repeat(3) {
                                if (index < slotsByDate.slots.size) {
                                    val slot = slotsByDate.slots[index]
                                    // A slot is highlighted when it equals the view model's
                                    // selectedSlot. A tap only reports the slot upward and does
                                    // not change any local state.
                                    SlotItem(slot, slot == selectedSlot) { onAction(slot) }
                                } else {
                                    Spacer(Modifier.weight(1f))
                                }
                                index++
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SlotContent(
    state: SlotViewState = SlotViewState(),
    onAction: (SlotAction) -> Unit = {}
) {
    // Int.MIN_VALUE means no card is expanded, because it can never equal an itemsIndexed index,
    // which starts at zero. rememberSaveable keeps the expanded card across configuration changes.
    var selectedIndex by rememberSaveable { mutableIntStateOf(Int.MIN_VALUE) }
    Column(
        Modifier
            .fillMaxSize()
    ) {
        NavigationBar(
            scrollMode = NavigationBarStyle.Overlay,
            title = stringResource(R.string.select_slot),
            onBackClick = { onAction(SlotAction.BackAction) },
            actions = {
                CloseButton { onAction(SlotAction.Close) }
            }
        )
        // While loading, the indicator fills the screen, and both the list and the confirm button
        // are left out.
        if (state.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingIndicator()
            }
        } else {
            // weight(1f) lets the list take the height left under the navigation bar, so the
            // confirm button stays pinned below it.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    horizontal = AppTheme.dimens.horizontalPadding,
                    vertical = 20.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Expanding a card overwrites the single stored index, which collapses any other
                // card. Collapsing resets the index to the sentinel.
                itemsIndexed(
                    items = state.slotsByDates
                ) { index, item ->
                    Item(
                        item,
                        index == selectedIndex,
                        state.selectedSlot,
                        { selectedIndex = index },
                        { selectedIndex = Int.MIN_VALUE },
                        { onAction(SlotAction.SelectSlot(it)) }
                    )
                }
            }
            // The confirm button appears only once the view model reports a selected slot, and it
            // shows its loader while isConfirming is true. Only a fade-in enter transition is
            // given here.
            AnimatedVisibility(state.selectedSlot != null, enter = fadeIn()) {
                PrimaryButtonWithLoader(
                    text = stringResource(R.string.confirm),
                    isLoading = state.isConfirming,
                    modifier = Modifier.padding(AppTheme.dimens.horizontalPadding),
                    onClick = { onAction(SlotAction.Confirm) }
                )
            }
        }
    }
}

@Composable
private fun RowScope.SlotItem(
    slot: Appointment.Slot,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Both colours animate between the states. A selected slot gets a 20% accent fill and a 50%
    // accent border; otherwise the fill is transparent and the border uses the theme's border
    // colour.
    val color by animateColorAsState(
        if (selected) AppTheme.palette.accent.copy(alpha = 0.2f) else Color.Transparent,
        label = "background"
    )
    val borderColor by animateColorAsState(
        if (selected) AppTheme.palette.accent.copy(alpha = 0.5f) else AppTheme.colors.border,
        label = "border"
    )
    // Only the time of day of the slot's start is shown, converted in the device's current time
    // zone. weight(1f) gives each chip the same width as the weighted spacers Item uses for empty
    // cells.
    Text(
        slot.dateRange.start.toLocalDateTime(TimeZone.currentSystemDefault()).time.formatShortTime(),
        style = AppTheme.typography.body,
        color = AppTheme.colors.textPrimary,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .weight(1f)
            .fadedClickable(onClick = onClick)
            .padding(1.dp)
            .background(color, CircleShape)
            .border(1.dp, borderColor, CircleShape)
            .padding(horizontal = 10.dp, vertical = 8.dp)
    )
}
