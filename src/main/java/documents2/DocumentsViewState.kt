/*
 * Gives the documents tutorial its view contract: an empty state, one action that closes it, and
 * an event type with no members.
 */
package documents2

import app.core.base.UiEvent
import app.core.base.ViewState

/**
 * The documents tutorial shows fixed content, so its state carries nothing.
 */
class DataStore : ViewState

sealed class DocumentsUserAction {
    /** Leaves the tutorial, from the header icon or the bottom button. */
    data object Close : DocumentsUserAction()
}

/** The tutorial sends no events of its own beyond navigation. */
sealed interface DocumentsView : UiEvent
