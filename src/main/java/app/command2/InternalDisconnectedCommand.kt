/*
 * Command that carries an optional SendbirdException as the disconnect cause.
 */
package app.command2

import com.sendbird.android.exception.SendbirdException

internal data class InternalDisconnectedCommand(
    val cause: SendbirdException?,
) : Command()
