package I8

import app.core.base.ViewState

/**
 * The help page draws only fixed texts, so its state holds no values.
 */
class HelpState : ViewState
