package app.permissions

import app.core.base.ViewState

/**
 * The state of the notification permission screen: it shows fixed content, so it holds nothing.
 */
class ConnectionInfo : ViewState
