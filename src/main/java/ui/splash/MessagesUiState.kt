/*
 * Holds the splash view state. isLoading and showUpdateDialog are computed from isChecking and
 * isIdle, so copy() changes only those two flags and the derived values follow.
 */
package ui.splash

import app.core.base.ViewState

/**
 * State of the splash screen. [durationMillis] is how long the opening animation runs; the view
 * model waits as long before it starts the version check. While the check runs ([isChecking]) a
 * loading indicator replaces the image; [isIdle] means the check asked for a recommended update and
 * the splash waits for the user's answer in the dialog.
 */
data class MessagesUiState(
    val durationMillis: Long = 1000L,
    val isChecking: Boolean = false,
    val isIdle: Boolean = false,
) : ViewState {
    val isLoading: Boolean get() = isChecking

    val showUpdateDialog: Boolean get() = isIdle
}
