/*
 * Drives the home screen through BaseViewModel: state changes go through updateState copies and
 * navigation through navigate. Refreshes launch in viewModelScope, so they end with the view
 * model, and each ScreenStarted starts another, which may run beside one still in progress.
 */
package home

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.migrate.ContentLoadUseCase
import app.task.fetch
import com.renletro.core.network.NetworkError
import kotlinx.coroutines.launch
import navigation.ftu.Route.LoginRoute
import org.koin.core.component.inject

/**
 * The signed-in home: it refreshes the user's data (patient, insurances, settings, providers,
 * appointments, conversations) when it is created and again each time the app comes back to the
 * foreground, and keeps the selected tab. While notifications are off (pushes show only when they
 * are on) it first asks for them.
 */
class HomeViewModel : BaseViewModel<HomeViewState, HomeUserAction, UiEvent>(HomeViewState(isLoading = true)) {

    private val contentLoadUseCase: ContentLoadUseCase by inject()
    private val context: Context by inject()

    init {
        // Checked once at creation, so the prompt opens before the first refresh begins; turning
        // notifications off later does not reopen it from here.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) navigate(HomeRoute.GrantNotification)
        refresh()
    }

    override fun handleAction(action: HomeUserAction) {
        when (action) {
            HomeUserAction.ScreenStarted -> refresh()
            is HomeUserAction.TabSelected -> updateState { copy(selectedItemIndex = action.index) }
            HomeUserAction.DialogDismissed -> updateState { copy(showDialog = false) }
        }
    }

    /**
     * The loader ends with the first refresh whatever its outcome; a failed refresh keeps the
     * data already stored and opens the info dialog. A session the server no longer accepts sends
     * the user to log in again with the stored credential (biometrics when enabled).
     */
    private fun refresh() {
        viewModelScope.launch {
            val result = contentLoadUseCase.fetch()
            // A rejected session skips the state update, so isLoading is not cleared on this path.
            if (result.error?.error == NetworkError.BadAuthentication) {
                navigate(LoginRoute(null))
                return@launch
            }
            // showDialog only turns on here; a later successful refresh leaves an open dialog
            // showing until DialogDismissed.
            updateState { copy(isLoading = false, showDialog = showDialog || result.isFailure) }
        }
    }
}
