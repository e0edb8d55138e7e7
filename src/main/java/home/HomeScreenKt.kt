/*
 * Builds the home screen, which shows a loading indicator until tab items arrive and then a bottom
 * navigation bar over three tab destinations. State flows from HomeViewModel through BaseScreen
 * into HomeContent. Tab taps go back to the view model as TabSelected actions, and the navigation
 * controller follows the selected index in the returned state rather than the tap itself. A dialog
 * is drawn over the content whenever the state asks for it. The bar collapses while the on-screen
 * keyboard is detected through a global layout listener.
 */
package home

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.BottomNavigation as MaterialBottomNavigation
import androidx.compose.material.BottomNavigationItem as MaterialBottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.navigation.RouteOptions as NavigationOptions
import app.theme.AppTheme
import com.renletro.dreemhealth.ui.MainActivity
import com.renletro.dreemhealth.R as IconsR
import navigation.ftu.ApiEnvironment as FtuNavGraph
import navigation.ftu.Route.LoginRoute
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R as StringsR
import ui.core.composables.PrimaryButton as AppButton
import ui.core.composables.Dialog as AppDialog
import ui.core.composables.ButtonSize
import ui.core.composables.LoadingIndicator
import ext.ActivityLifecycleEffect as OnLifecycleEvent
import app.ui.screen.Screen as BaseScreen
import app.contactdetails.ProfileScreen

@Composable
fun HomeScreen(
    viewModel: HomeViewModel = koinViewModel()
) {
    // Only ON_START events from MainActivity are forwarded, so ScreenStarted is sent again each
    // time that activity returns to the started state.
    OnLifecycleEvent(viewModel) { activity, event ->
        if (activity is MainActivity && event == Lifecycle.Event.ON_START) {
            viewModel.onUserAction(HomeUserAction.ScreenStarted)
        }
    }

    BaseScreen(
        viewModel,
        { route ->
            // Leaving to the login flow clears the back stack
            if (route is LoginRoute) {
                NavigationOptions(
                    action = NavigationOptions.NavAction.ClearStack,
                    backStack = listOf(FtuNavGraph.create())
                )
            } else {
                NavigationOptions()
            }
        }
    ) { state ->
        HomeContent(
            state = state,
            onUserAction = viewModel::onUserAction
        )

        // The dialog stays composed for as long as state.showDialog is true. Its button reports
        // DialogDismissed instead of hiding the dialog directly.
        if (state.showDialog) {
            AppDialog(
                painterResource(IconsR.drawable.ic_dialog),
                stringResource(StringsR.string.dialog_title),
                stringResource(StringsR.string.dialog_message)
            ) {
                AppButton(
                    text = stringResource(StringsR.string.dialog_button),
                    modifier = Modifier.widthIn(min = 160.dp),
                    size = ButtonSize.Medium,
                    onClick = { viewModel.onUserAction(HomeUserAction.DialogDismissed) }
                )
            }
        }
    }
}

@Composable
private fun HomeContent(
    state: HomeViewState = HomeViewState(),
    onUserAction: (HomeUserAction) -> Unit = {},
    showLabels: Boolean = true,
) {
    // While loading, BottomNavigation is not composed at all, so no NavHost or nav controller
    // exists until loading ends.
    if (state.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            LoadingIndicator(Modifier.align(Alignment.Center))
        }
    } else {
        // Mapping happens during composition because toNavigationItem resolves painter and string
        // resources. A route outside the three tabs throws here.
        val items = state.items.map { it.toNavigationItem() }
        BottomNavigation(
            items = items,
            selectedIndex = state.selectedItemIndex,
            onSelect = { onUserAction(HomeUserAction.TabSelected(it)) },
            showLabels = showLabels
        )
    }
}

@Composable
private fun BottomNavigation(
    items: List<NavigationItem>,
    selectedIndex: Int,
    onSelect: (index: Int) -> Unit,
    showLabels: Boolean = true,
) {
    val navController = rememberNavController()
    // Captured once and saved across recreation, so the NavHost start destination never follows
    // later changes to selectedIndex. For example, if the first state has index 1, the start is
    // Progress. A later index of 2 still keeps Progress as the start, and the LaunchedEffect below
    // navigates to Profile instead.
    val startIndex = rememberSaveable { selectedIndex }

    Scaffold(
        bottomBar = {
            val borderColor = AppTheme.colors.navigationBorder
            val isKeyboardVisible = rememberKeyboardIsVisible()
            MaterialBottomNavigation(
                // The bar collapses while the keyboard is shown
                modifier = if (isKeyboardVisible && showLabels) {
                    // The bar shrinks to zero height only when the keyboard is visible and
                    // showLabels is true. With showLabels false it always keeps its full height.
                    Modifier.height(0.dp)
                } else {
                    Modifier
                        .height(75.dp)
                        .drawBehind {
                            val strokeWidth = 2.dp.toPx()
                            // The line is centred on y = -strokeWidth/2, so it lies wholly above
                            // the bar's top edge. At density 2 the stroke is 4px, centred at -2,
                            // covering -4 to 0.
                            val y = -strokeWidth / 2
                            drawLine(borderColor, Offset(0f, y), Offset(size.width, y), strokeWidth)
                        }
                },
                elevation = 0.dp
            ) {
                // Highlighting follows the nav controller's current route, not selectedIndex, so a
                // tab appears selected only once navigation to it has happened.
                val backStackEntry by navController.currentBackStackEntryAsState()
                val currentRoute = backStackEntry?.destination?.route
                items.forEachIndexed { index, item ->
                    BottomNavigationItem(
                        item = item,
                        selected = currentRoute == item.route.path,
                        onClick = { onSelect(index) }
                    )
                }
            }
        }
    ) { paddingValues ->
        if (showLabels) {
            // The tab destinations, the sync effect and the back handler are composed only when
            // showLabels is true.
            NavHost(
                navController,
                items[startIndex].route.path,
                Modifier.padding(paddingValues)
            ) {
                composable(HomeTabRoute.Overview.path) { OverviewScreen() }
                composable(HomeTabRoute.Progress.path) { ProgressScreen() }
                composable(HomeTabRoute.Profile.path) { ProfileScreen() }
            }

            // Re-runs whenever items or selectedIndex change, and navigates only when the current
            // destination differs from the selected tab's path. The !! relies on the NavHost above
            // having set a destination before the effect runs.
            LaunchedEffect(navController, items, selectedIndex) {
                if (navController.currentDestination!!.route != items[selectedIndex].route.path) {
                    navController.navigate(items[selectedIndex].route.path) {
                        // Popping to the graph start with saveState, and restoring on arrival,
                        // keeps each tab's own back stack when switching between tabs.
                        navController.graph.startDestinationRoute?.let { startRoute ->
                            popUpTo(startRoute) { saveState = true }
                        }
                        // Prevents a second copy of the destination if it is already on top.
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }

            // On any tab except the first, Back selects tab 0 through the view model. On tab 0 the
            // handler is disabled, so Back falls through to outer handlers.
            BackHandler(enabled = selectedIndex != 0) {
                onSelect(0)
            }
        }
    }
}

@Composable
private fun RowScope.BottomNavigationItem(
    item: NavigationItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    MaterialBottomNavigationItem(
        selected = selected,
        onClick = {
            if (!selected) {
                onClick()
            }
        },
        icon = {
            BadgedBox(
                badge = {
                    if (item.badgeCount > 0) {
                        // A badge is drawn only for a positive count; a count of zero or below
                        // shows no badge.
                        Badge(
                            backgroundColor = AppTheme.accents.badge,
                            contentColor = AppTheme.colors.badgeContent
                        ) {
                            Text(
                                item.badgeCount.toString(),
                                style = AppTheme.typography.labelSelected
                            )
                        }
                    }
                }
            ) {
                Icon(item.icon, contentDescription = null)
            }
        },
        modifier = Modifier.padding(vertical = 6.dp),
        label = {
            Text(
                item.title,
                style = if (selected) {
                    AppTheme.typography.labelSelected
                } else {
                    AppTheme.typography.labelRegular
                }
            )
        },
        alwaysShowLabel = true,
        selectedContentColor = AppTheme.colors.navigationSelected,
        unselectedContentColor = AppTheme.colors.navigationUnselected
    )
}

/**
 * Every route other than Overview, Progress and Profile throws IllegalStateException, so the view
 * state must carry only these three routes.
 */
@Composable
private fun HomeViewState.NavItem.toNavigationItem(): NavigationItem =
    when (route) {
        HomeTabRoute.Overview -> NavigationItem(
            route,
            painterResource(IconsR.drawable.ic_overview),
            stringResource(StringsR.string.overview),
            badgeCount
        )

        HomeTabRoute.Progress -> NavigationItem(
            route,
            painterResource(IconsR.drawable.ic_progress),
            stringResource(StringsR.string.progress),
            badgeCount
        )

        HomeTabRoute.Profile -> NavigationItem(
            route,
            painterResource(IconsR.drawable.ic_profile),
            stringResource(StringsR.string.profile),
            badgeCount
        )

        else -> throw IllegalStateException("Unsupported route")
    }

/**
 * Reports whether the keyboard is open by comparing the window's visible frame with the root view
 * height on every layout pass. The value starts false until the first layout.
 */
@Composable
private fun rememberKeyboardIsVisible(): Boolean {
    val keyboardVisible = remember { mutableStateOf(false) }
    val view = LocalView.current

    DisposableEffect(view) {
        val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            // The keyboard counts as visible when the hidden strip below the visible frame exceeds
            // 15% of the root height. For example, with a root of 2000px and a frame bottom at
            // 1200, 800 > 300, so it is visible. A frame bottom at 1900 gives 100, so it is not.
            keyboardVisible.value = keypadHeight > screenHeight * 0.15
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

        // The listener is removed when the composable leaves or the view changes, so it does not
        // outlive this composition.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    return keyboardVisible.value
}
