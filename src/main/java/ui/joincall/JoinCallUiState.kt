/*
 * Declares the join-call tutorial's empty view state and its single user action.
 */
package ui.joincall

import app.core.base.ViewState

/**
 * The tutorial shows fixed pages, so its state carries nothing.
 */
class JoinCallUiState : ViewState

sealed class JoinCallUserAction {
    /** Leaves the tutorial, from any page. */
    data object Close : JoinCallUserAction()
}
