/*
 * Answers waiting connect callbacks on behalf of the connection states.
 */
package connection.state

import com.sendbird.android.exception.SendbirdException
import user.UserInfo

object ConnectionHelper {
    /**
     * Answers every waiting connect handler once, with the user (or null) and the error (or
     * null), apart from the state events; the list is emptied, so a later outcome reaches only
     * handlers added after this call.
     */
    fun dispatch(
        handlers: MutableList<(UserInfo?, SendbirdException?) -> Unit>,
        context: ConnectionContext,
        user: UserInfo?,
        e: SendbirdException?,
    ) {
        // Copies and clears the list before scheduling. A handler added during the callbacks is
        // kept for a later outcome, and a second dispatch cannot answer the same handler twice.
        val waiting = handlers.toList()
        handlers.clear()
        if (waiting.isEmpty()) return
        context.setDisconnectHandler {
            waiting.forEach { it(user, e) }
        }
    }
}
