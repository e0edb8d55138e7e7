/*
 * Registers push tokens through the NetworkClient for the user in the AuthContext, when there is
 * one. Otherwise the registration waits in a one-entry slot until onLogin sends it. Every path
 * ends in send, which builds a RegisterPushTokenRequest and maps the ApiResult to SUCCESS or ERROR
 * for the handler.
 */
package app.push

import api.client.ResponseCallback
import app.auth2.AuthContext
import app.net.config.NetworkClient
import app.sendbird.util.ApiResult
import com.sendbird.android.exception.SendbirdException
import logging.Logger2
import java.util.concurrent.ExecutionException

/**
 * Registers the device's push token of the logged-in user with the chat server. Before a user has
 * logged in the token is kept (the last one wins) and answered PENDING; it is sent at the next
 * login.
 */
internal class PushManager(
    private val authContext: AuthContext,
    private val requestQueue: () -> NetworkClient,
) {
    private class Registration(val type: String, val token: String, val unique: Boolean, val alwaysPush: Boolean)

    /**
     * Volatile, so a registration parked by one thread is seen by onLogin on another.
     */
    @Volatile
    private var pending: Registration? = null

    /**
     * [handler] gets SUCCESS, PENDING (no user yet) or ERROR with the server's error. With
     * [isAsync] false the calling thread waits for the answer.
     */
    fun registerPushToken(
        type: String,
        token: String,
        isAsync: Boolean,
        unique: Boolean,
        alwaysPush: Boolean,
        handler: (status: PushTokenStatus?, e: SendbirdException?) -> Unit
    ) {
        val registration = Registration(type, token, unique, alwaysPush)
        val userId = authContext.userInfo?.userId
        // A null user and an empty id alike count as not logged in: the token is parked and
        // PENDING is answered with no request made.
        if (userId.isNullOrEmpty()) {
            pending = registration
            handler(PushTokenStatus.PENDING, null)
            return
        }
        // A direct send empties the slot, so an older parked token isn't sent again at the next
        // login.
        pending = null
        send(userId, registration, isAsync, handler)
    }

    /**
     * Sends the token kept while no user was logged in, for the user [userId] who logged in.
     */
    fun onLogin(userId: String) {
        val registration = pending ?: return
        // An empty id leaves the registration parked for a later login.
        if (userId.isEmpty()) return
        pending = null
        send(userId, registration, true) { status, e ->
            Logger2.debug("pending push token registered: $status, $e")
        }
    }

    private fun send(
        userId: String,
        registration: Registration,
        isAsync: Boolean,
        handler: (status: PushTokenStatus?, e: SendbirdException?) -> Unit
    ) {
        val request = RegisterPushTokenRequest(userId, registration.type, registration.token, registration.unique, registration.alwaysPush)
        val answer = { result: ApiResult ->
            when (result) {
                is ApiResult.ApiSuccess -> handler(PushTokenStatus.SUCCESS, null)
                is ApiResult.ApiError -> handler(PushTokenStatus.ERROR, result.exception)
            }
        }
        if (isAsync) {
            requestQueue().sendMessageAsync(request, null, ResponseCallback { answer(it) })
        } else {
            val result = try {
                requestQueue().send(request).get()
            } catch (e: Exception) {
                // Future.get wraps a task's failure in ExecutionException, so its cause is
                // unwrapped. A cause that is not a SendbirdException is wrapped in one, so the
                // handler always receives a SendbirdException.
                val cause = (e as? ExecutionException)?.cause ?: e
                ApiResult.ApiError(cause as? SendbirdException ?: SendbirdException(cause))
            }
            answer(result)
        }
    }
}
