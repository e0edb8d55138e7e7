package ui.update

import app.core.base.ViewState

/**
 * The update screen draws nothing that changes, so its state holds no values.
 */
class ChangeLogsState : ViewState
