/*
 * Renders the login and security settings screen: a navigation bar above a scrollable column with
 * a biometric switch section and an account section that holds a delete-account link. The public
 * entry point gets its view model from Koin and passes the view model's state and onUserAction to
 * the private content composable. Every tap, the system back gesture and the bar's back button
 * therefore reach the view model as LoginAndSecurityUserAction values.
 */
package app.contactdetails

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.settings.sections.Section
import app.settings.sections.SectionSwitchItem
import app.settings.sections.SectionNavItem
import androidx.compose.ui.res.painterResource
import app.theme.AppTheme
import app.ui.screen.Screen
import ui.core.composables.NavigationBar
import ui.core.composables.ScrollMode
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R

@Composable
fun LoginAndSecurityScreen(viewModel: LoginAndSecurityViewModel = koinViewModel()) {
    Screen(
        viewModel = viewModel,
        content = { state -> LoginAndSecurityContent(state, viewModel::onUserAction) }
    )
}

/**
 * The defaults let this be called without a state or handler, in which case every action is
 * dropped.
 */
@Composable
private fun LoginAndSecurityContent(
    state: LoginAndSecurityState = LoginAndSecurityState(),
    onUserAction: (LoginAndSecurityUserAction) -> Unit = {},
) {
    val scrollState = rememberScrollState()
    // System back sends the same Back action as the bar's back button, so both ways of leaving go
    // through the view model's save-then-navigate path.
    BackHandler { onUserAction(LoginAndSecurityUserAction.Back) }
    // When the content fits on screen, maxValue is 0 and the bar uses Default; any overflow
    // switches it to Scroll.
    val scrollMode = if (scrollState.maxValue > 0) ScrollMode.Scroll else ScrollMode.Default
    Column {
        NavigationBar(
            scrollMode = scrollMode,
            title = stringResource(R.string.login_and_security_title),
            onBackClick = { onUserAction(LoginAndSecurityUserAction.Back) },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(AppTheme.dimensions.screenPadding)
        ) {
            Section(title = stringResource(R.string.login_section_title)) {
                // The new checked value is ignored and a toggle is sent instead, so the switch
                // only moves once the view model flips biometricEnabled in state.
                SectionSwitchItem(
                    text = stringResource(R.string.biometric_id),
                    isChecked = state.biometricEnabled,
                    onCheckedChange = {
                        onUserAction(LoginAndSecurityUserAction.ToggleBiometricId)
                    },
                )
            }
            Section(title = stringResource(R.string.settings_account), Modifier.padding(top = AppTheme.dimensions.screenPadding)) {
                SectionNavItem(painterResource(R.drawable.ic_profile), stringResource(R.string.delete_account)) { onUserAction(LoginAndSecurityUserAction.DeleteAccount) }
            }
        }
    }
}
