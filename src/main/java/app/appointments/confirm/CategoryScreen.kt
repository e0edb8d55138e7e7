/*
 * Shows the appointment visit reasons as a tappable list under a navigation bar that has back and
 * close buttons. CategoryScreen takes a NewAppointmentViewModel from Koin and hands the state from
 * Screen, plus the model's onUserAction, to the stateless CategoryContent. Every tap comes back as
 * a CategoryAction. Each row is drawn by Item, and a loading indicator sits over the list while
 * the state reports loading.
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
import com.renletro.dreemhealth.R as IconsR
import app.model.Appointment
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import ext.clickable as clickableWithSource
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.LoadingIndicator
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItemClose
import ui.core.composables.ScrollMode

/**
 * The default arguments let this be called with an empty CategoryViewState and a handler that
 * ignores actions.
 */
@Composable
private fun CategoryContent(
    state: CategoryViewState = CategoryViewState(),
    onAction: (CategoryAction) -> Unit = {},
) {
    Column(Modifier.fillMaxWidth()) {
        NavigationBar(
            title = stringResource(R.string.category_screen_title),
            scrollMode = ScrollMode.Overlay,
            onBackClick = {
                onAction(CategoryAction.Back)
            },
        ) {
            NavigationBarItemClose {
                onAction(CategoryAction.Close)
            }
        }
        // Center alignment stacks both children in one box, so the indicator appears centered over
        // the list rather than below it.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(
                    horizontal = AppTheme.dimens.horizontalPadding,
                    vertical = 20.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // No key is given, so rows are identified by position. A tap sends the whole
                // VisitReason object, not an index.
                items(state.categories) { category ->
                    Item(
                        category = category,
                        onClick = {
                            onAction(CategoryAction.SelectCategory(category))
                        },
                    )
                }
            }
            // The list stays composed while loading. The indicator is emitted after it, so it is
            // drawn on top.
            if (state.isLoading) {
                LoadingIndicator()
            }
        }
    }
}

@Composable
fun CategoryScreen(viewModel: NewAppointmentViewModel = koinViewModel()) {
    Screen(viewModel) { state ->
        CategoryContent(state, viewModel::onUserAction)
    }
}

@Composable
private fun Item(category: Appointment.VisitReason, onClick: () -> Unit) {
    // remember keeps one interaction source across recompositions, so the pressed state read below
    // comes from the same source that clickable reports to.
    val interactionSource = remember { MutableInteractionSource() }
    // This is true only while the row is being pressed. It is not a lasting selection, so the
    // highlight disappears on release.
    val isSelected by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(12.dp)
    // Background and border come before padding, so they cover the full padded row. Clickable
    // comes after padding, so only the area inside the 16dp and 20dp insets takes taps.
    Row(
        modifier =
            Modifier
                .then(
                    if (isSelected) {
                        // Only the pressed state gets a border. The normal state is a plain
                        // surface fill with the same 12dp rounded shape.
                        Modifier
                            .background(AppTheme.highlightColors.background, shape)
                            .border(1.dp, AppTheme.highlightColors.border, shape)
                    } else {
                        Modifier.background(AppTheme.colors.surface, shape)
                    }
                )
                .padding(16.dp, 20.dp)
                .clickableWithSource(interactionSource = interactionSource, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1f gives the text all the width left over, which pushes the chevron to the
        // end of the row.
        Text(
            text = category.name,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.textStyles.body,
        )
        // The null content description marks the chevron as decorative, so accessibility services
        // read only the name.
        Image(
            painter = painterResource(IconsR.drawable.ic_chevron_right),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.iconSecondary),
        )
    }
}
