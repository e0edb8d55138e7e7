/*
 * Holds the selected Environment, which starts as Production until the view model reads the stored
 * value.
 */
package serverconfig

import app.core.base.ViewState
import app.fixtures.Environment

data class ConfigViewState(
    val serverConfig: Environment = Environment.Production
) : ViewState
