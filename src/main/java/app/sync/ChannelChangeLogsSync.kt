/*
 * Pages through the group channel change-log API, starting from a token built from
 * tokenDataSource. run2 loops while pages remain and isContinuable holds. Each page goes through
 * requestOrThrow and ChannelChangeLogsResult.fromJson, which updates the cache, and is then handed
 * to the listener. On error 400111 the stored token is cleared and rebuilt for a limited number of
 * tries; any other error ends the run. The finally block sets DONE when the last page was reached
 * and DISPOSED otherwise.
 */
package app.sync

import api.client.OkHttpType
import app.channel.sync.ChannelEventProcessor
import logging.LogCategory
import logging.Logger2 as Logging
import app.message.request.MyGroupChannelChangeLogRequest
import app.sendbird.util.ApiResult
import app.util.SendResult
import app.session2.SessionState
import app.dbconfig.TokenDataSource
import app.dbconfig.toUiText
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import params.GroupChannelChangeLogsParams

internal class ChannelChangeLogsSync(context: SessionState,
                            channelManager: ChannelEventProcessor,
                            private val params: GroupChannelChangeLogsParams,
                            private val tokenDataSource: TokenDataSource,
                            private val keepInMem: Boolean) : BaseSync(context, channelManager) {
    /**
     * Passed to setExplicit on every request; setUseCache changes it for requests built
     * afterwards.
     */
    private var useCache = true
    /**
     * Counts 400111 recoveries within one run. It is reset at the start of run2 and not reset
     * after a successful page.
     */
    private var retryCount = 0


    @Throws(SendbirdException::class)
    private fun fetchChangeLogsBlocking(textToken: SendResult<String, Long>): ChannelChangeLogsResult
    {
        Logging.debug("getMyGroupChannelChangeLogsBlocking($textToken)")
        val myGroupChannelsRequest = MyGroupChannelChangeLogRequest(textToken, params, context.currentUserId, OkHttpType.BACK_SYNC)

        // Apply cache option
        myGroupChannelsRequest.setExplicit(useCache)

        return requestOrThrow(myGroupChannelsRequest).run {
            when(this) {
                is ApiResult.ApiSuccess -> {
                    ChannelChangeLogsResult.fromJson(channelManager, this.value as JsonObject, keepInMem)
                }
                is ApiResult.ApiError -> throw this.exception
            }
        }
    }

    /**
     * Adds a precondition: when no token is stored, expiry must be positive, or error 400111 is
     * thrown. For example, an empty token with a null expiry gives -1 and throws. Because
     * isContinuable runs this before each loop pass, it can end the run with that error.
     */
    override fun checkValid2() {
        super.checkValid2()

        Logging.debug(">> ChannelChangeLogsSync::checkValid()")
        if (tokenDataSource.token.isNullOrEmpty()) {
            val defTs = tokenDataSource.expiry ?: -1L
            if (defTs <= 0) {
                Logging.debug("token is null or empty (${tokenDataSource.token}) and defaultTimestamp is less than 0 (${tokenDataSource.expiry}).")
                throw SendbirdException("Invalid token and ts", 400111)
            }
        }
    }

    override val logTag: String
        get() = ChannelChangeLogsSync::class.simpleName ?: ""

    @Synchronized
    @Throws(SendbirdException::class)
    override fun run2(listener: Listener?) {
        retryCount = 0
        Logging.debug(">> ChannelChangeLogsSync::run()")
        setLifeCycle(LifeCycle.RUNNING)
        // Build the first sync token from the token data source; nothing to sync without one.
        var nextSyncToken = tokenDataSource.toUiText() ?: return

        // Clear the token and retry if the error code is 400111.
        var moreToFetch = true
        try {
            // isContinuable may throw through checkValid2 instead of returning false.
            while (moreToFetch && isContinuable()) {
                Logging.debug("retryCount: $retryCount")
                val changeLogsResult = kotlin.runCatching { fetchChangeLogsBlocking(nextSyncToken) }
                changeLogsResult.onSuccess { result ->
                    result.token?.takeIf { it.isNotEmpty() }?.let {
                        nextSyncToken = SendResult.StringSyncToken(it)
                        moreToFetch = result.hasMore
                    } ?: run {
                        Logging.debug(LogCategory.CHANNEL_SYNC,"token is [${result.token}]. turning off hasMore (actual ${result.hasMore}).")
                        moreToFetch = false
                    }
                    // Runs on the calling thread for every successful page, including the last
                    // one.
                    listener?.onResult(result)
                }.onFailure {
                    Logging.debug("channel changelog api error with token: $it")
                    // On 400111 the stored token is cleared and a new one is built; if none can be
                    // built, the error is rethrown. The counter goes 1, 2, 3, and at 3 the error
                    // is rethrown. So a run survives at most two such failures.
                    if ((it as? SendbirdException)?.errorCode == 400111) {
                        tokenDataSource.clear()
                        nextSyncToken = tokenDataSource.toUiText() ?: run {
                            // No token left to retry with; rethrow the error.
                            throw it
                        }

                        retryCount++
                        if (retryCount >= 3) {
                            Logging.debug("exceeded max retry count.")
                            throw it
                        }
                    } else {
                        // Other errors are rethrown as SendbirdException.
                        throw if (it is Exception) SendbirdException(it) else it
                    }
                }
            }
        } finally {
            // If moreToFetch is still true, the loop stopped early: not continuable, or an
            // exception was thrown. That case gives DISPOSED. Only a reached last page gives DONE.
            if (moreToFetch) {
                setLifeCycle(LifeCycle.DISPOSED)
            } else {
                setLifeCycle(LifeCycle.DONE)
            }
        }
        Logging.debug("retryCount: $retryCount")

        return
    }

    fun setUseCache(use: Boolean) {
        useCache = use
    }

    override fun toString(): String {
        return "ChannelChangeLogsSync(params=$params, tokenDataSource=$tokenDataSource) ${super.toString()}"
    }

}
