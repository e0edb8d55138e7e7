/*
 * Renders a settings screen with a profile header, account navigation rows, an app-version row
 * and, outside production, a server-config row, plus a log-out confirmation dialog. SettingsScreen
 * passes its view model to Screen, whose content lambda receives the current state and hands it to
 * SettingsContent. Taps become SettingsAction values sent to viewModel.onUserAction. Screen also
 * gets toNavigation to choose route options. Whether the dialog is open is kept in local Compose
 * state, not in the view model.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.fixtures.Environment
import app.navigation.Route
import app.navigation.RouteOptions
import app.settings.sections.Section
import app.settings.SettingsAction as SettingsUserAction
import app.settings.sections.SectionNavItem
import app.settings.sections.SectionSeparator
import app.settings.sections.SectionValueItem
import app.ui.screen.Screen
import ui.core.composables.Avatar
import ui.core.composables.Dialog
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItem
import ui.core.composables.PrimaryButton
import ui.core.composables.SecondaryButton
import ui.core.composables.ScrollMode
import ui.core.composables.ButtonSize
import ui.core.composables.ButtonStyle
import ui.core.composables.VerticalSpacer
import com.renletro.dreemhealth.R as IconsR
import com.renletro.dreemhealth.R as StringsR
import app.theme.AppTheme
import navigation.ftu.Route as FtuRoute
import datetime.today
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import org.koin.androidx.compose.koinViewModel

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = koinViewModel()) {
    // Screen gets toNavigation as a function reference, so the navigation options for each route
    // are decided here rather than in the view model.
    Screen(
        viewModel = viewModel,
        toNavigation = ::toNavigation,
    ) { state ->
        SettingsContent(
            state = state,
            onAction = viewModel::onUserAction,
        )
    }
}

/**
 * The default parameters let this composable render with an empty SettingsViewState and a no-op
 * action handler when no arguments are given.
 */
@Composable
private fun SettingsContent(
    state: SettingsViewState = SettingsViewState(),
    onAction: (SettingsUserAction) -> Unit = {},
) {
    // Held with remember rather than rememberSaveable, so an open dialog closes again if the
    // activity is recreated.
    var dialogVisible by remember { mutableStateOf(false) }
    // One scroll state drives both the scrolling column below and the navigation bar's scroll mode
    // above it.
    val scrollState = rememberScrollState()

    Column {
        // Any scroll away from the top, meaning an offset of 1 px or more, switches the bar to
        // ScrollMode.Scroll; returning to offset 0 restores Default.
        NavigationBar(
            scrollMode = if (scrollState.value > 0) ScrollMode.Scroll else ScrollMode.Default,
            title = stringResource(StringsR.string.settings_title),
        ) {
            NavigationBarItem(
                painter = painterResource(IconsR.drawable.ic_log_out),
                contentDescription = stringResource(StringsR.string.log_out),
                onClick = { dialogVisible = true }
            )
        }
        // The padding is applied after verticalScroll, so it sits inside the scrolled content and
        // moves with it instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(AppTheme.dimens.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(state.avatarUrl, modifier = Modifier.size(116.dp))
            VerticalSpacer(20.dp)
            Text(
                text = state.fullName,
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.title,
            )
            // The age is recomputed from today's date on every recomposition. Subtracting the
            // birthday gives a date period, and its years part drops leftover months, so someone
            // 30 years and 11 months old is shown as 30.
            VerticalSpacer(4.dp)
            // Age in whole years, followed by the e-mail address
            Text(
                text = "${stringResource(StringsR.string.settings_age, LocalDate.today().minus(state.birthday).years)}\n${state.email}",
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body,
            )
            VerticalSpacer(40.dp)
            // The separators go only between rows, so the three account rows have two separators
            // and none after the last row.
            Section(
                title = stringResource(StringsR.string.settings_account),
            ) {
                SectionNavItem(
                    icon = painterResource(IconsR.drawable.ic_profile),
                    title = stringResource(StringsR.string.settings_update_profile),
                    onClick = { onAction(SettingsUserAction.UpdateProfile) },
                )
                SectionSeparator()
                SectionNavItem(
                    icon = painterResource(IconsR.drawable.ic_contact_details),
                    title = stringResource(StringsR.string.settings_contact_details),
                    onClick = { onAction(SettingsUserAction.UpdateContactDetails) },
                )
                SectionSeparator()
                SectionNavItem(
                    icon = painterResource(IconsR.drawable.ic_login_and_security),
                    title = stringResource(StringsR.string.settings_login_and_security),
                    onClick = { onAction(SettingsUserAction.UpdateLoginAndSecurity) },
                )
            }
            VerticalSpacer(32.dp)
            // A null title gives this section no heading.
            Section(
                title = null
            ) {
                SectionValueItem(
                    title = stringResource(StringsR.string.settings_app_version),
                    value = state.appVersion,
                )
                // The separator is inside the condition, so a production build shows only the
                // version row, with no trailing separator.
                if (state.serverConfig != Environment.Production) {
                    SectionSeparator()
                    SectionValueItem(
                        title = stringResource(StringsR.string.settings_server_config),
                        value = state.serverConfig.name,
                    )
                }
            }
        }
    }

    // The dialog is declared outside the scrolling column, so it is not part of the scrolled
    // content.
    if (dialogVisible) {
        Dialog(
            image = painterResource(IconsR.drawable.ic_log_out_dialog),
            title = stringResource(StringsR.string.log_out),
            text = stringResource(StringsR.string.log_out_message),
        ) {
            // The dialog is hidden before LogOut is dispatched, so it does not stay open if the
            // screen remains shown after the action.
            PrimaryButton(
                text = stringResource(StringsR.string.log_out),
                modifier = Modifier.widthIn(min = 160.dp),
                size = ButtonSize.Medium,
                onClick = {
                    dialogVisible = false
                    onAction(SettingsUserAction.LogOut)
                }
            )
            // Cancel only closes the dialog and sends no action to the view model.
            SecondaryButton(
                text = stringResource(StringsR.string.cancel),
                modifier = Modifier.widthIn(min = 160.dp),
                style = ButtonStyle.Outlined,
                size = ButtonSize.Medium,
                onClick = { dialogVisible = false }
            )
        }
    }
}

/**
 * Routes that are FtuRoute instances clear the back stack, so back cannot return to settings.
 * Every other route uses the default RouteOptions.
 */
private fun toNavigation(route: Route) = when (route) {
    is FtuRoute -> RouteOptions(action = RouteOptions.NavAction.ClearStack)
    else -> RouteOptions()
}
