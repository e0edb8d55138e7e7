/*
 * Runs session refreshes as tasks on a private queue and reports each outcome back through its
 * SessionHandler. A task first checks the error code it was given. Revoked codes end the task at
 * once, and requests older than the last successful refresh are skipped. Otherwise the task loops
 * up to three times: it asks the app for a new token when the token code is set, then fetches a
 * new session key with LogiCommand when connected, or the REST API otherwise. The new key goes to
 * handler.updateSessionKey, and success stamps lastRefreshedTs. destroy nulls the handler and
 * shuts the queue down.
 */
package session

import com.google.gson.JsonElement
import java.util.concurrent.TimeoutException
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import com.sendbird.android.exception.SendbirdException
import commands.LogiCommand
import commands.LoginCommand
import commands.ReceiveSBCommand
import app.auth2.AuthContext
import app.network.ErrorCodeUtils
import handler.SessionHandler
import logging.Logger2
import model.ServiceType
import app.session3.ApiSession
import app.sendbird.util.ApiResult
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import app.sendbird.util.JsonUtils
import util.RequestQueue
import util.ThreadUtils
import util.TimeoutLock
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicLong

class SessionRefresherImpl(
  private val context: AuthContext,
  private var sessionToken: String?,
  private val expiringSession: Boolean,
  private var handler: SessionHandler?) : SessionRefresher {
    private val requestQueue: RequestQueue = ExecutorFactory.createExecutor("sr_stq")
    /**
     * Shared by every task of this refresher and 0 until the first successful key update. A
     * request stamped 1000, run after a refresh marked at 1500, returns Done(false) without any
     * network call.
     */
    private val lastRefreshedTs = AtomicLong(0)

    /**
     * Clearing the handler first means a task still running gets no services, cannot update the
     * key and reports nothing. refreshByApi then fails with the destroyed error, and
     * updateSessionKey counts as false.
     */
    override fun destroy(interruptRefresher: Boolean) {
        Logger2.debug("destroy session refresher($interruptRefresher)")
        handler = null
        requestQueue.cancelAll(interruptRefresher)
        if (interruptRefresher) {
            ExecutorUtils.shutdownNow(requestQueue)
        } else {
            ExecutorUtils.shutdown(requestQueue)
        }
    }
    /**
     * Each call queues a new task even if one is already pending. Duplicates are thinned at run
     * time by the timestamp check.
     */
    @Synchronized
    override fun submitRefreshTask(code: Int, ts: Long): Future<*>? {
        Logger2.debug("submitRefreshTask. code: ${code}, requestTs: ${ts}")
        return ExecutorUtils.submit(requestQueue, RefreshTask(code, ts))
    }

    override fun toString(): String {
        val token = sessionToken
        return "SessionRefresher(hasAuthToken=" + !(token.isNullOrEmpty()) +
            ", expiringSession=" + expiringSession + ", lastRefreshedTs=" + lastRefreshedTs + ")"
    }
    /**
     * errorCode is mutable. A fetched token switches it to the key code so the same pass refreshes
     * the key, and markRefreshed sets it to 0, which ends the loop's checks.
     */
    private inner class RefreshTask(private var errorCode: Int, private val requestTs: Long) :
            Callable<SessionRefreshResult> {
        private fun isKeyExpired(): Boolean {
            return errorCode == 400309
        }
        private fun isTokenExpired(): Boolean {
            return errorCode == 400302
        }
        private fun isAnyExpired(): Boolean {
            return isKeyExpired() || isTokenExpired()
        }
        private fun runRefresh(): SessionRefreshResult {

            // Revocation is checked before the timestamp, so a revoked code is reported even for a
            // stale request. The codes 400300 and 400301 only change the message.
            if (ErrorCodeUtils.isSessionRevokedError(errorCode)) {
                Logger2.debug("Revoked error code. ${errorCode}")
                var reason = "Session token has been revoked"
                if (errorCode == 400300) {
                    reason = "User has been deactivated"
                } else if (errorCode == 400301) {
                    reason = "User is not found"
                }
                return SessionRefreshRevoked(SendbirdException(reason, errorCode))
            }
            if (requestTs < lastRefreshedTs.get()) {
                Logger2.debug("already refreshed.")
                return SessionRefreshDone(false)
            }
            // With no token there is nothing to renew, so the key path is forced and the app is
            // never asked for a token.
            if (sessionToken.isNullOrEmpty()) {
                Logger2.debug("guest login.")
                errorCode = 400309
            }
            var refreshedToken = false
            var retryCount = 0
            // Trace for the token code: pass 1 fetches a token, switches to the key code and
            // refreshes the key. Success breaks the loop with retryCount 1 and gives Done(true). A
            // session-expired exception from the key refresh stores its code and starts another
            // pass. If the code is still expired after three passes, the result is error 800502.
            while (retryCount < 3) {
                retryCount += 1
                Logger2.debug("retryCount : $retryCount,  tokenExpired : ${isTokenExpired()}, keyExpired : ${isKeyExpired()}")
                if (isTokenExpired()) {
                    try {
                        val token = fetchNewToken()
                        // A null token from the app is treated as revocation with code 800500, not
                        // as a retryable error.
                        if (token == null) {
                            Logger2.verbose("App declined to refresh the session")
                            return SessionRefreshRevoked(SendbirdException("App declined to refresh the session", 800500))
                        }
                        sessionToken = token
                        errorCode = 400309
                        refreshedToken = true
                        Logger2.verbose("token refresh done")
                    } catch (e: SendbirdException) {
                        Logger2.debug("fetch token exception: ${e}")
                        return SessionRefreshError(e)
                    }
                }
                if (isKeyExpired()) {
                    try {
                        val refreshedSessionInfo = refreshKey()
                        Logger2.debug("refresh done: ${refreshedSessionInfo}")
                        // This is false when refreshKey returned null, when the handler is gone,
                        // or when the handler reports no session to update.
                        val updated = refreshedSessionInfo?.let {
                            handler?.updateSessionKey(it) } ?: false
                        if (updated) {
                            markRefreshed()
                            break
                        }
                        Logger2.debug("Session refreshed without exception, but failed to refresh " +
                                        "with the new key. (Failed to get key or services are empty.)")
                        return SessionRefreshError(SendbirdException("Session refreshed without exception, " +
                            "but failed to refresh with the new key. (Failed to get key or services are empty.)",
                            800502))
                    } catch (e2: SendbirdException) {
                        Logger2.info("refresh exception: ${e2}")
                        val code = e2.code
                        if (ErrorCodeUtils.isSessionExpiredError(code)) {
                            errorCode = code
                            // If this task already supplied a new token and the server still
                            // returns the token code, the app's token is rejected and retrying
                            // would only repeat it.
                            if (refreshedToken && isTokenExpired()) {
                                Logger2.debug("Invalid token passed on from SessionHandler.onSessionTokenRequired().")
                                return SessionRefreshError(SendbirdException("Invalid token passed on " +
                                    "from SessionHandler.onSessionTokenRequired().", 800502))
                            }
                        } else if (ErrorCodeUtils.isSessionRevokedError(code)) {
                            Logger2.debug("Invalid token passed on from SessionHandler.onSessionTokenRequired().")
                            return SessionRefreshRevoked(e2)
                        } else {
                            return SessionRefreshError(e2)
                        }
                    }
                }
            }
            if (retryCount >= 3 && isAnyExpired()) {
                Logger2.debug("Max retry for updating session key has exceeded.")
                return SessionRefreshError(SendbirdException("Max retry for updating session key has exceeded.", 800502))
            }
            return SessionRefreshDone(true)
        }
        /**
         * REST fallback that blocks on the request queue's future. It keeps only the service names
         * that ServiceType.fromValue recognises and returns null when the reply has no key. Any
         * exception that is not a SendbirdException is rethrown as one with code 800502.
         */
        private fun refreshByApi(): SessionKeyInfo? {
            try {
                Logger2.debug("refreshing by api")
                val owner = context.userInfo ?: throw SendbirdConnectionRequiredException(
                    "currentUser is not set when trying to refresh the session.")
                // The services come from the manager. Null means destroy cleared the handler,
                // which leads to the destroyed error below.
                val serviceList = handler?.getServices()
                if (serviceList != null) {
                    val apiSession = ApiSession(
                        context.appId, sessionToken, serviceList, expiringSession, owner.userId)
                    val apiResult = context.requestQueue.send(apiSession).get()
                    return when (apiResult) {
                        is ApiResult.ApiSuccess -> {
                            Logger2.debug("refresh sessionKey by API succeeded")
                            val json = (apiResult.value as JsonElement).asJsonObject
                            val sessionKey = JsonUtils.getString(json, "key") ?: return null
                            val rawServices = JsonUtils.getStringList(json, "services", emptyList())
                            val services: MutableList<ServiceType> = ArrayList()
                            for (rawService in rawServices) {
                                val serviceType = ServiceType.fromValue(rawService)
                                if (serviceType != null) {
                                    services.add(serviceType)
                                }
                            }
                            SessionKeyInfo(sessionKey, services)
                        }
                        is ApiResult.ApiError -> {
                            Logger2.debug("refresh sessionKey by API failed : $apiResult")
                            throw apiResult.exception
                        }
                    }
                }
                throw SendbirdException("Session refresher has been destroyed.(user logged out)", 800502)
            } catch (e: Exception) {
                throw if (e is SendbirdException) e else SendbirdException(e.message, 800502)
            }
        }
        /**
         * Sends LogiCommand over the live connection and blocks until the callback releases the
         * lock or sessionKeyTimeout passes. The one-slot array carries the reply from the callback
         * to this thread. A timeout, an interruption or a Failure reply ends in an exception, and
         * a missing key returns null.
         */
        private fun refreshByLogi(): SessionKeyInfo? {
            val logiCommand = LogiCommand(sessionToken, expiringSession)
            Logger2.debug("logiCommand : $logiCommand")
            val timeoutLock = TimeoutLock("sr-rskbl", ThreadUtils.toMillis(context.dataStore.sessionKeyTimeout))
            val sessionKeyBroadcastSBCommand = arrayOfNulls<Any>(1)
            context.requestQueue.sendCommand(true, logiCommand) { response ->
                onLogiResponse(sessionKeyBroadcastSBCommand, timeoutLock, response) }
            try {
                timeoutLock.await()
            } catch (e: TimeoutException) {
                throw SendbirdException("Timed out on receiving new session key.", 800502)
            } catch (e: InterruptedException) {
                throw SendbirdException("Interrupted on receiving new session key.", 800502)
            } finally {
                timeoutLock.dispose()
            }
            Logger2.debug("logiResponse : ${sessionKeyBroadcastSBCommand[0]}")
            // A non-success ApiResult leaves the slot null, which falls through to the no-response
            // error.
            val received = sessionKeyBroadcastSBCommand[0] as ReceiveSBCommand?
            val loginCommand = received as? LoginCommand
            if (loginCommand != null) {
                when (loginCommand) {
                    is LoginCommand.Success -> {
                        val session = loginCommand.session
                        val sessionKey = session.key ?: return null
                        val services: List<ServiceType> = session.services.filterNotNull()
                        return SessionKeyInfo(sessionKey, services)
                    }
                    is LoginCommand.Failure -> {
                        val e = loginCommand.exception
                        Logger2.debug("received error in LOGI response. $e")
                        throw e
                    }
                }
            }
            throw SendbirdException("Didn't receive any response on session key.", 800502)
        }
        private fun onLogiResponse(logiResponse: Array<Any?>, timeoutLock: TimeoutLock, response: ApiResult) {
            if (response is ApiResult.ApiSuccess) {
                logiResponse[0] = response.value
            }
            // The lock is released on every reply, so a failed reply wakes the waiter at once
            // instead of after the full timeout.
            timeoutLock.release()
        }
        private fun markRefreshed() {
            errorCode = 0
            lastRefreshedTs.set(System.currentTimeMillis())
            Logger2.verbose("refreshed on : " + lastRefreshedTs.get())
        }
        /**
         * While connected, LogiCommand is tried first and any non-fatal failure falls back to the
         * REST API; fatal codes propagate. When disconnected, the task goes straight to the API.
         */
        @Throws(SendbirdException::class)
        private fun refreshKey(): SessionKeyInfo? {
            val connected = context.requestQueue.isConnected
            Logger2.debug("connected : $connected")
            return if (connected) {
                try {
                    refreshByLogi()
                } catch (e: SendbirdException) {
                    if (ErrorCodeUtils.isFatalError(e.code)) {
                        throw e
                    }
                    Logger2.debug("refreshed by LOGI exception : ${Logger2.stackTraceOf(e)}")
                    refreshByApi()
                }
            } else  {
               refreshByApi()
            }
        }
        /**
         * Asks the handler for a token through a TokenCallback that shares the flag, slot and
         * lock, then waits up to tokenTimeout. A timeout or an unfetched result gives 800500, and
         * any other wait failure gives 800502. A fetched null token returns null, which runRefresh
         * treats as revocation.
         */
        @Throws(SendbirdException::class)
        private fun fetchNewToken(): String? {
            val lock = TimeoutLock("au-ft", ThreadUtils.toMillis(context.dataStore.tokenTimeout))
            val fetched = BooleanArray(1)
            val token = arrayOfNulls<String>(1)

            Logger2.debug("request for new token")
            handler?.requestNewToken(TokenCallback(fetched, token, lock))
            try {
                Logger2.debug("waiting for new token")
                lock.await()
            } catch (e: TimeoutException) {
                throw SendbirdException("Timeout on getting new token.", 800500)
            } catch (e: Exception) {
                throw SendbirdException("Interrupted on getting new token.", 800502)
            } finally {
                lock.dispose()
            }
            Logger2.debug("fetch token success : " + fetched[0])
            Logger2.dev("token : " + (if (token[0] == null) null else "***"))
            if (!fetched[0]) {
                throw SendbirdException("Failed to get access token.", 800500)
            }
            return token[0]
        }

        /**
         * The result goes to the handler before it is returned, so listeners and a caller holding
         * the Future see the same outcome.
         */
        @Throws(InterruptedException::class, ExecutionException::class)
        override fun call(): SessionRefreshResult {
            Logger2.debug("update job start")
            val result = runRefresh()
            Logger2.debug(
                "refresh session result: ${result}, queued count: ${requestQueue.queueSize()}")
            handler?.onRefreshResult(result)
            return result
        }
    }
}
