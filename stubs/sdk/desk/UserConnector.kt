// A stand-in for the chat support SDK's entry point (desk.*), which no registry serves. It does its
// work through the chat client the app already has: init() needs that client initialised, and
// connect() succeeds only when the chat client is connected as the same user.
package desk

import app.chat2.SendbirdChat
import com.sendbird.android.exception.SendbirdException

object UserConnector {

    @Volatile
    private var initialized = false

    /** Sets the support layer up on top of the chat client; the client must be initialised first. */
    @JvmStatic
    fun init() {
        if (!SendbirdChat.initialized) {
            throw IllegalStateException("The chat client must be initialised before the support layer.")
        }
        initialized = true
    }

    /**
     * Connects [userId] to the support layer. The chat client carries the session, so the user it is
     * connected as must be [userId]; [token] is handed on as the chat client has it and not checked here.
     */
    @JvmStatic
    fun connect(userId: String, token: String, callback: DoneCallback) {
        val error = when {
            !initialized -> SendbirdException("The support layer is not initialised; call init() first.", null, 800101)
            SendbirdChat.getCurrentUser()?.userId != userId ->
                SendbirdException("The chat client is not connected as $userId.", null, 800101)
            else -> null
        }
        callback.onDone(error)
    }

    fun interface DoneCallback {
        fun onDone(e: SendbirdException?)
    }
}
