/*
 * Renders a settings screen where the user picks which Environment value the server configuration
 * uses. ConfigScreen binds a ServerConfigViewModel, resolved through Koin by default, to the
 * shared Screen wrapper, which passes each view state to ConfigContent. The toolbar back arrow,
 * the system back key and the dropdown all send ConfigAction values to onUserAction. Option is a
 * generic titled dropdown that keeps only its own expanded flag and reports picks as plain
 * strings, which ConfigContent maps back to Environment entries.
 */
package serverconfig

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ui.core.composables.NavigationBar
import app.fixtures.Environment
import app.navigation.RouteOptions
import org.koin.androidx.compose.koinViewModel
import app.ui.screen.Screen
import app.theme.AppTheme

@Composable
fun ConfigScreen(viewModel: ServerConfigViewModel = koinViewModel()) {
    Screen(
        viewModel = viewModel,
        onRoute = {
            RouteOptions(
                action = RouteOptions.NavAction.ClearStack
            )
        },
    ) { state ->
        ConfigContent(state, viewModel::onUserAction)
    }

    // The system back key sends the same Back action as the toolbar arrow, so both go through the
    // view model instead of the default pop.
    BackHandler { viewModel.onUserAction(ConfigAction.Back) }
}

@Composable
private fun ConfigContent(
    state: ConfigViewState = ConfigViewState(),
    onAction: (ConfigAction) -> Unit = {},
) {
    Column(Modifier.fillMaxWidth()) {
        NavigationBar(
            onBackClick = { onAction(ConfigAction.Back) },
        )

        Option(
            title = "Environment",
            info =
                "Environment change implies signing out the current user in order to the app to work properly.",
            options = Environment.values().map { it.name },
            selected = state.serverConfig.name,
            onSelect = { onAction(ConfigAction.SelectServerConfig(Environment.valueOf(it))) },
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Option(
    title: String,
    info: String?,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // The open/closed flag lives in this composable, not in the view model, and is reset when
    // Option leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.padding(horizontal = 30.dp)) {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = AppTheme.colors.textPrimary,
                    style = AppTheme.textStyles.body,
                )
                Text(
                    text = selected,
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.textStyles.bodySmall,
                )
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            }
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier.background(AppTheme.colors.surface),
            ) {
                // Picking an item reports it and collapses the menu; re-picking the current value
                // still calls onSelect.
                options.forEach { option ->
                    DropdownMenuItem(onClick = {
                        onSelect(option)
                        expanded = false
                    }) {
                        Text(
                            text = option,
                            color = AppTheme.colors.textSecondary,
                            style = AppTheme.textStyles.body,
                        )
                    }
                }
            }
        }
        // The caption is drawn only when info is given.
        if (info != null) {
            Text(
                text = info,
                color = AppTheme.colors.textTertiary,
                style = AppTheme.textStyles.caption,
            )
        }
    }
}
