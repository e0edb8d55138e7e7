/*
 * Declares the connection the chat core works through. It covers connecting, and configuring the
 * connection for a user and its hosts. It also covers sending API requests either as a Future or
 * through a ResponseCallback, and sending socket commands.
 */
package app.net.config

import api.client.ResponseCallback
import app.auth2.ConnectionStatus
import app.command.ApiRequest
import app.command.CommandFactory
import app.sendbird.util.ApiResult
import com.sendbird.android.exception.SendbirdException
import commands.SendSBCommand
import connection.state.LogoutReason
import user.UserInfo
import java.util.concurrent.Future

/**
 * Calls are not guaranteed to be made from any particular thread.
 */
internal interface NetworkClient {

    fun connect()

    val isConnected: Boolean

    fun disconnect()

    fun openChannel(request: ApiRequest): ApiResult

    fun configure(
        userId: String,
        wsUrl: String?,
        apiHost: String?,
        wsHost: String?,
        userInfo: UserInfo?,
        connectId: String,
        handleExistingUserLogout: () -> Unit,
        onConnected: ((UserInfo?, SendbirdException?) -> Unit)?
    )

    fun contains(requestId: String): Boolean

    fun awaitResponse(reason: LogoutReason, handler: (() -> Unit)?)

    /**
     * A caller that needs the ApiResult on its own thread blocks on the Future's get, as
     * PushManager does.
     */
    fun send(request: ApiRequest, requestId: String? = null): Future<ApiResult>

    /**
     * Returns nothing; the answer can only come through the callback, which may be left null.
     */
    fun sendMessageAsync(request: ApiRequest, requestId: String? = null, callback: ResponseCallback? = null)

    fun sendCommand(lazy: Boolean, command: SendSBCommand, callback: ResponseCallback?)

    fun setPolicy(commandFactory: CommandFactory)

    fun close()

    fun reset()

    val host: String?

    val status: ConnectionStatus
}
