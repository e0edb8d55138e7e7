/*
 * Handles the prompt's only action: Grant requests the notification permission through the
 * injected PermissionRequester, then navigates with the outcome.
 */
package app.permissions

import app.navigation.Route
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import permissions.Permission
import permissions.PermissionRequester
import permissions.PermissionResult
import app.core.base.BaseViewModel
import app.core.base.UiEvent

class GrantNotificationViewModel : BaseViewModel<ConnectionInfo, GrantNotificationUserAction, UiEvent>(ConnectionInfo()) {
    private val repository by inject<PermissionRequester>()

    private fun requestNotificationPermission() {
        viewModelScope.launch {
            val result = repository.requestPermissions(Permission.Notification)
            // Navigation waits for the suspended request to finish. "result" is true only for
            // PermissionResult.Granted; any other outcome passes false.
            postNavigation(
                Route.NavRoute(
                    arguments = mapOf("result" to (result == PermissionResult.Granted))
                )
            )
        }
    }

    override fun onUserAction(action: GrantNotificationUserAction) {
        when (action) {
            GrantNotificationUserAction.Grant -> requestNotificationPermission()
        }
    }
}
