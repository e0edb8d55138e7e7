/*
 * Wraps another ApiClient so that concurrent or closely repeated requests with the same dedupKey
 * share one network call and its result. Each call reads the interval from the supplied provider;
 * a zero interval or a missing key sends the request straight through. Otherwise a synchronized
 * lookup in ongoingRequests either reuses the FutureTask stored for the key or stores a new one.
 * The caller then runs the task on its own thread and waits for its result. The stored outcome,
 * success or exception, is returned to every caller with that key until the entry is older than
 * the interval.
 */
package api.client

import com.google.gson.JsonElement
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import kotlin.math.max
import logging.Logger2
import app.command.ApiRequest

internal class DedupApiClient(
    private val apiClient: ApiClient,
    private val requestDedupIntervalInMillis: () -> Long?,
) : ApiClient {
    // Non-positive or missing intervals disable deduplication; otherwise at least 50 ms.
    val dedupIntervalMillis: Long
        get() = requestDedupIntervalInMillis()?.let {
            if (it <= 0L) {
                0L
            } else {
                max(it, 50L)
            }
        } ?: 0L

    private val ongoingRequests = ConcurrentHashMap<String, OngoingRequest>()

    override var baseUrl: String
        get() = apiClient.baseUrl
        set(value) {
            apiClient.baseUrl = value
        }

    @Throws(InterruptedException::class, ExecutionException::class)
    private fun awaitTask(task: FutureTask<JsonElement>): JsonElement {
        // FutureTask runs its body only once: the first caller performs the request here, while
        // later callers find it running or done, fall through to get, and block for or reuse the
        // same result.
        task.run()
        return task.get()
    }

    override fun evictAllConnections() {
        apiClient.evictAllConnections()
    }

    override fun send2(
        apiRequest: ApiRequest,
        sessionKey: String?,
    ): JsonElement {
        Logger2.debug("send(request: ${apiRequest.javaClass.simpleName}, key: ${apiRequest.dedupKey}, interval: $dedupIntervalMillis, skipApiDedup: ${apiRequest.skipApiDedup})")
        if (dedupIntervalMillis == 0L) return apiClient.send2(apiRequest, sessionKey)

        val key = apiRequest.dedupKey ?: return apiClient.send2(apiRequest, sessionKey)

        val ongoingRequest =
            synchronized(ongoingRequests) {
                val ongoingRequest = ongoingRequests[key]

                // An entry is dropped only once its age exceeds the interval, e.g. interval 50,
                // stored at 1000, checked at 1060: 60 > 50, so a new request is made; at 1040 the
                // stored one is reused.
                if (ongoingRequest != null && (System.currentTimeMillis() - ongoingRequest.requestedAt) > dedupIntervalMillis) {
                    Logger2.debug("send(request: ${apiRequest.javaClass.simpleName} removed expired request")
                    ongoingRequests.remove(key)
                }

                when (ongoingRequests[key]) {
                    null -> {
                        Logger2.debug("send(request: ${apiRequest.javaClass.simpleName}) creates new ongoing request")
                        val requestedAt = System.currentTimeMillis()
                        val task =
                            FutureTask<JsonElement> {
                                apiClient.send2(apiRequest, sessionKey)
                            }
                        OngoingRequest(requestedAt, task)
                            .also { ongoingRequests[key] = it }
                    }

                    else -> {
                        // skipApiDedup forces a fresh call but still replaces the stored entry, so
                        // later callers within the interval share this new request.
                        if (apiRequest.skipApiDedup) {
                            Logger2.debug("send(request: ${apiRequest.javaClass.simpleName}) creates new ongoing request")
                            val requestedAt = System.currentTimeMillis()
                            val task =
                                FutureTask<JsonElement> {
                                    apiClient.send2(apiRequest, sessionKey)
                                }
                            OngoingRequest(requestedAt, task)
                                .also { ongoingRequests[key] = it }
                        } else {
                            Logger2.debug("send(request: ${apiRequest.javaClass.simpleName}) has cached request")
                            ongoingRequests[key]
                        }
                    }
                }!!
            }

        return try {
            awaitTask(ongoingRequest.future)
        } catch (e: Exception) {
            // Failures arrive wrapped in ExecutionException, so a SendbirdException cause is
            // rethrown as is; anything else, including an interrupt with no cause, is wrapped in a
            // new SendbirdException.
            when (val cause = e.cause) {
                is SendbirdException -> throw cause
                else -> throw SendbirdException(e)
            }
        }
    }

    override fun cancelAll() {
        apiClient.cancelAll()
    }
}
