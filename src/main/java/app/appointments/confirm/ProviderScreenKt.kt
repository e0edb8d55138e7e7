/*
 * Shows a list of providers, each with its next available day, and turns taps into reservation
 * actions. ProviderScreen gets a SlotsViewModel from Koin for the booking id, and Screen passes it
 * the current state. ProviderContent draws a navigation bar above a lazy list, with a loading
 * indicator over it. Each row comes from Item, which uses format to turn the provider's date into
 * a label. All user events, whether back, close or picking a provider, go back through one
 * onAction callback to the view model's onUserAction.
 */
package app.appointments.confirm

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.common.Uuid
import app.model.Provider
import app.theme.AppTheme
import app.ui.screen.Screen
import ext.clickable as clickableItem
import ext.formatFullStyle
import datetime.today
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import ui.core.composables.Avatar
import ui.core.composables.LoadingIndicator as LoadingView
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.ScrollMode

/**
 * With its default arguments it can render with an empty ProviderViewState and a callback that
 * does nothing.
 */
@Composable
private fun ProviderContent(
    state: ProviderViewState = ProviderViewState(),
    onAction: (SlotsAction) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NavigationBar(
            scrollMode = ScrollMode.Overlay,
            title = stringResource(R.string.provider_screen_title),
            onBackClick = { onAction(SlotsAction.Back) },
            actions = {
                NavigationBarItemClose {
                    onAction(SlotsAction.Close)
                }
            }
        )

        // The centred Box draws the loading indicator over the list instead of in place of it, so
        // rows already shown stay visible while loading is true.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(
                    horizontal = AppTheme.dimensions.horizontalPadding,
                    vertical = 20.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                ProviderList(state, onAction)
            }

            if (state.loading) {
                LoadingView()
            }
        }
    }
}

@Composable
private fun Item(provider: Provider, date: LocalDate?, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)

    // The same interaction source goes to clickableItem below, so presses on the row drive
    // isPressed; remember keeps it across recompositions so the press state is not lost.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // A pressed row gets a light accent fill and a 1 dp accent border in the same rounded shape;
    // otherwise it has a plain surface fill.
    val selectedModifier = if (isPressed) {
        Modifier
            .background(AppTheme.accentColors.primaryLight, shape = shape)
            .border(1.dp, AppTheme.accentColors.primary, shape)
    } else {
        Modifier.background(AppTheme.themeColors.surface, shape = shape)
    }

    // The background is applied before padding, so the fill and border cover the padded area.
    // Clicks are off when date is null, so a provider with no open slot cannot be picked.
    Row(
        modifier = Modifier
            .then(selectedModifier)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clickableItem(
                interactionSource = interactionSource,
                enabled = date != null
            ) {
                onClick()
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(
            uri = provider.avatarUrl,
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = provider.fullName,
                color = AppTheme.themeColors.textPrimary,
                style = AppTheme.textStyles.title
            )
            Text(
                text = provider.title,
                color = AppTheme.themeColors.textSecondary,
                style = AppTheme.textStyles.subtitle
            )

            Text(
                text = format(date),
                color = AppTheme.themeColors.textTertiary,
                style = AppTheme.textStyles.label
            )
        }

        // The arrow appears only for providers that can be tapped, matching the enabled flag on
        // the row.
        if (date != null) {
            Image(
                painter = painterResource(R.drawable.ic_arrow_right),
                contentDescription = null,
                colorFilter = ColorFilter.tint(AppTheme.themeColors.textTertiary)
            )
        }
    }
}

private fun LazyListScope.ProviderList(
    state: ProviderViewState,
    onAction: (SlotsAction) -> Unit
) {
    // Each entry splits into a provider and its nullable next date. Only the provider goes into
    // ReserveSlot; the date is used only for display.
    items(state.providers) { (provider, date) ->
        Item(provider, date) {
            onAction(SlotsAction.ReserveSlot(provider))
        }
    }
}

/**
 * Checks run in order against today's date, read again on each recomposition. Null gives the
 * no-slots text. A date equal to today or to today plus one day puts the lowercased "today" or
 * "tomorrow" string into next_available_day. Any other date, earlier or later, puts in its
 * full-style formatted form. For example, a date two days ahead shows the formatted date.
 */
@Composable
private fun format(date: LocalDate?): String {
    val today = LocalDate.today()

    return if (date == null) {
        stringResource(R.string.no_available_slots)
    } else if (date == today) {
        stringResource(
            R.string.next_available_day,
            stringResource(R.string.today).lowercase()
        )
    } else if (date == today.plus(1, DateTimeUnit.DAY)) {
        stringResource(
            R.string.next_available_day,
            stringResource(R.string.tomorrow).lowercase()
        )
    } else {
        stringResource(
            R.string.next_available_day,
            date.formatFullStyle()
        )
    }
}

/**
 * Koin builds the view model with bookingId as its parameter, so each booking gets state scoped to
 * it. The view model's onUserAction receives every action from the content.
 */
@Composable
fun ProviderScreen(
    bookingId: Uuid,
    viewModel: SlotsViewModel = koinViewModel(parameters = { parametersOf(bookingId) }),
) {
    Screen(viewModel) { state ->
        ProviderContent(state, viewModel::onUserAction)
    }
}
