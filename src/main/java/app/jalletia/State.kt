/*
 * Defines the prepare-call screen's sealed state type and its only implementation.
 */
package app.jalletia

import app.core.base.ViewState

/**
 * State of the prepare-call screen. The screen only shows fixed tips, so its one state is the
 * initial one.
 */
sealed interface State : ViewState

data object DisconnectedState : State
