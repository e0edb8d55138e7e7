/*
 * Pulls poll changelogs for one channel page by page, starting from the token held by the token
 * data source. Each page's updated polls are written into the channel cache, then the parsed page
 * goes to the callback. The lifecycle moves from RUNNING to DONE when no pages remain, or to
 * DISPOSED when the loop stops early or fails. An invalid-token error clears the stored token and
 * restarts from the fresh one, giving up on the third such error.
 */
package app.sync

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import app.session2.SessionState
import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.message.request.PollChangeLogRequest
import app.dbconfig.TokenDataSource
import app.dbconfig.toUiText
import com.google.gson.JsonObject
import logging.Logger2
import app.sendbird.util.ApiResult
import app.util.SendResult

class PollChangeLogsSync(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    private val channel: BaseChannel,
    private val tokenDataSource: TokenDataSource
) : BaseSync(
    context, channelManager
) {
    override val logTag: String
        get() = PollChangeLogsSync::class.simpleName ?: ""

    /**
     * Counts invalid-token resets within one run and is zeroed at the start of each run2.
     */
    private var retryCount = 0

    @Synchronized
    override fun run2(callback: Listener?) {
        retryCount = 0
        Logger2.debug(">> PollChangeLogsSync::run()")
        // With no token and an expiry that is negative or null (null counts as -1), there is
        // nothing to resume from, so the sync finishes at once.
        if (tokenDataSource.token.isNullOrEmpty() && (tokenDataSource.expiry ?: -1) < 0) {
            Logger2.debug("token: (${tokenDataSource.token}) and defaultTimestamp :(${tokenDataSource.expiry}).")
            setLifeCycle(LifeCycle.DONE)
            return
        } else {
            setLifeCycle(LifeCycle.RUNNING)
        }

        var token = tokenDataSource.toUiText()
            ?: return

        var hasMore = true
        try {
            while (hasMore && isContinuable()) {
                Logger2.debug("retryCount: $retryCount")
                // A token carrying a numeric value below zero is rejected before any request is
                // sent.
                if (token is SendResult.FailureResult<*> && (token.value as Number).toLong() < 0) {
                    throw SendbirdInvalidArgumentsException("ts should not be a negative value.").also {
                        Logger2.error(it.message)
                    }
                }

                val result = try {
                    fetchChangeLogs(channel, token).also {
                        token = SendResult.StringSyncToken(it.token)
                        // An empty returned token ends the loop, whatever the server's hasMore
                        // flag says.
                        hasMore = if (it.token.isEmpty()) {
                            Logger2.debug("token is [${it.token}]. turning off hasMore (actual ${it.hasMore}).")
                            false
                        } else {
                            it.hasMore
                        }
                    }
                } catch (e: Exception) {
                    Logger2.debug("channel changelog api error: $e")
                    val se = e as? SendbirdException
                    // Invalid changelog token: reset it and retry.
                    if (se?.code == 400111) {
                        tokenDataSource.clear()
                        token = tokenDataSource.toUiText()
                            ?: throw e

                        // Because of the pre-increment, the first two resets retry and the third
                        // invalid-token error is rethrown.
                        if (++retryCount >= 3) {
                            Logger2.debug("exceeded max retry count.")
                            throw e
                        }
                        continue
                    } else {
                        throw SendbirdException(e)
                    }
                }
                callback?.onResult(result)
            }
        } finally {
            // If hasMore is still true here, the loop was cut short by an exception or by
            // isContinuable turning false.
            if (hasMore) {
                setLifeCycle(LifeCycle.DISPOSED)
            } else {
                setLifeCycle(LifeCycle.DONE)
            }
        }
        Logger2.debug("retryCount: $retryCount")
    }

    /**
     * Builds the request from the channel type, URL and current token. A success is parsed and its
     * updated polls are written into the cached messages before it is returned; an error is thrown
     * as its own exception.
     */
    private fun fetchChangeLogs(channel: BaseChannel, token: SendResult<String, Long>): PollChangeLogsResult {
        val pollChangelogsRequest = PollChangeLogRequest(
            channel.isOpenChannel,
            channel.url,
            token
        )
        val result = requestOrThrow(pollChangelogsRequest)

        return when (result) {
            is ApiResult.ApiSuccess -> {
                PollChangeLogsResult(context, channelManager.syncManager, result.value as JsonObject).also {
                    channelManager.channelCache.updatePollsToMessage(channel.url, it.updatedPolls)
                }
            }
            is ApiResult.ApiError -> {
                throw result.exception
            }
        }
    }

    override fun toString(): String {
        return "PollChangeLogsSync(channel=${channel.url}, tokenDataSource=$tokenDataSource) ${super.toString()}"
    }
}
