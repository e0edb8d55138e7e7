/*
 * Lays out a screen as a full-size box on the theme background and draws the supplied content from
 * the view model's state. It also handles the view model's event stream. Each parameter role
 * accepts several alias names, and the first non-null alias wins; a view model is required.
 * Navigation events go to the injected navigator with options from the route-options callback.
 * Error events open a dialog held in remembered state, and all other events go to the result
 * callback. Either the custom or the default error dialog clears that state through the dismiss
 * action it receives.
 */
package app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import errors.ConfirmError
import app.core.functions.ContentSlotFunction
import app.core.functions.SendCallback
import app.navigation.AppNavigator
import app.navigation.Route
import app.navigation.RouteOptions
import app.theme.AppTheme
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject
import ui.core.composables.ErrorDialog

/**
 * 提供页面结构布局，仅用于统一布局
 */
@Composable
fun <S> Screen(
    viewModel: BaseViewModel<S, *, *>? = null,
    routeOptions: ((Route) -> RouteOptions?)? = null,
    onResult: ((UiEvent) -> Unit)? = null,
    errorDialog: SendCallback? = null,
    // Other names the screens use for the view model, the route options and the event callback
    stateHolder: BaseViewModel<S, *, *>? = null,
    navigator: BaseViewModel<S, *, *>? = null,
    onAction: ((Route) -> RouteOptions?)? = null,
    onRoute: ((Route) -> RouteOptions?)? = null,
    navMap: ((Route) -> RouteOptions?)? = null,
    navigationFor: ((Route) -> RouteOptions?)? = null,
    toNavigation: ((Route) -> RouteOptions?)? = null,
    onEvent: ((UiEvent) -> Unit)? = null,
    onStateUpdate: ((UiEvent) -> Unit)? = null,
    dialogContent: ContentSlotFunction<S>? = null,
    content: ContentSlotFunction<S>? = null,
) {
    // Throws IllegalStateException when viewModel, stateHolder and navigator are all null.
    // Otherwise the first non-null one in that order is used.
    val viewModel = checkNotNull(viewModel ?: stateHolder ?: navigator) { "Screen needs a view model" }
    // First non-null in the listed order. It may stay null, and navigation then uses default
    // RouteOptions.
    val routeOptions = routeOptions ?: onAction ?: onRoute ?: navMap ?: navigationFor ?: toNavigation
    // If all three are null, events other than navigation and error are dropped.
    val onResult = onResult ?: onEvent ?: onStateUpdate
    // content takes priority over dialogContent. If both are null, the box draws nothing but a
    // possible error dialog.
    val content = content ?: dialogContent
    val appNavigator = koinInject<AppNavigator>()

    // Remembered so the shown error survives recomposition. Null means no dialog is visible.
    val errorState = remember { mutableStateOf<ConfirmError?>(null) }

    // Keyed on the view model, so collection restarts only when a different view model is passed.
    // collect suspends for the effect's lifetime and handles events one at a time in order.
    LaunchedEffect(viewModel) {
        viewModel.events.onEach { event ->
            when (event) {
                is UiEvent.NavigateEvent -> {
                    val navRoute = event.route
                    // If the callback is absent or returns null for this route, a default
                    // RouteOptions is used.
                    val options = routeOptions?.invoke(navRoute) ?: RouteOptions()
                    appNavigator.navigate(navRoute, options)
                }

                is UiEvent.ErrorEvent -> showDialog(errorState, event.error)

                else -> onResult?.invoke(event)
            }
        }.collect()
    }

    // Content recomposes whenever the state flow emits a new value.
    val uiState by viewModel.state.collectAsState()

    Box(
        modifier = Modifier.background(color = AppTheme.themeColors.background)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        content?.invoke(uiState)

        // Declared after the content inside the Box, so the dialog is drawn above it.
        errorState.errorInfo?.let { error ->
            if (errorDialog != null) {
                // The custom dialog receives the error and a dismiss action that clears the state,
                // which removes the dialog on the next recomposition.
                errorDialog(error) { errorState.dismissDialog() }
            } else {
                ErrorDialog(error) { errorState.dismissDialog() }
            }
        }
    }
}

// Error currently shown in the dialog, null when no dialog is visible
private var MutableState<ConfirmError?>.errorInfo: ConfirmError?
    get() = value
    set(error: ConfirmError?) {
        value = error
    }

private fun MutableState<ConfirmError?>.dismissDialog() {
    // Setting null makes the errorInfo check above skip the dialog.
    errorInfo = null
}

private fun showDialog(state: MutableState<ConfirmError?>, info: ConfirmError) {
    // A new error replaces any error already shown rather than queuing behind it.
    state.errorInfo = info
}
