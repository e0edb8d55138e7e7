/*
 * Pages through one channel's message change logs, starting from the token or timestamp that
 * tokenDataSource yields. Each parsed page goes to the listener. Every page's updated messages are
 * saved to the channel cache, and its deleted ids are removed from the cache for syncable
 * channels. The loop follows each returned token until the server reports no more pages, the token
 * comes back empty, or isContinuable turns false. On error code 400111 the stored token is cleared
 * and the request retried, giving up on the third such error. The lifecycle ends DONE when all
 * pages were read, DISPOSED otherwise.
 */
package app.sync

import api.client.OkHttpType
import app.channel.sync.ChannelEventProcessor
import logging.Logger2
import app.sendbird.util.ApiResult
import app.util.SendResult
import app.dbconfig.TokenDataSource
import app.dbconfig.toUiText
import app.groupchannel.BaseChannel
import app.message.ReplyType
import message.MessagePayloadFilter
import app.message.request.MessageChangeLogRequest
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import params.MessageChangeLogsParams

internal class MessageChangeLogsSync(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    private val channel: BaseChannel,
    private val params: MessageChangeLogsParams,
    private val tokenDataSource: TokenDataSource
) : BaseSync(context, channelManager) {
    /**
     * Counts 400111 errors within a single run; run2 resets it at the start of each run.
     */
    private var retryCount = 0

    private fun fetchChangeLogs(
        channel: BaseChannel,
        token: SendResult<String, Long>,
        payloadFilter: MessagePayloadFilter,
        replyType: ReplyType,
    ): MessageChangeLogsResult {
        // An ApiError's exception is thrown as is. A success body is cast to JsonObject, parsed,
        // and written to the cache before it is returned.
        return requestOrThrow(
            MessageChangeLogRequest(
                channel.isOpenChannel,
                channel.url,
                token,
                payloadFilter,
                replyType,
                OkHttpType.BACK_SYNC
            )
        ).let {
            when (it) {
                is ApiResult.ApiSuccess -> {
                    MessageChangeLogsResult.fromJson(
                        context,
                        channelManager,
                        channel,
                        it.value as JsonObject
                    ).also { result ->
                        channelManager.channelCache.saveMessagesToCache(channel, result.updatedMessages)
                        // Updated messages are saved for every channel, but deletions reach the
                        // cache only when the channel is syncable.
                        if (channel.isSyncable) {
                            channelManager.channelCache.deleteAllByIds(
                                channel.url,
                                result.deletedMessageIds
                            )
                        }
                    }
                }

                is ApiResult.ApiError -> {
                    throw it.exception
                }
            }
        }
    }

    /**
     * Fails with code 400111 when there is no token and no positive expiry, with a null expiry
     * counting as -1. Example: token "" and expiry 0 throws; token "" and expiry 5 passes.
     */
    override fun checkValid2() {
        super.checkValid2()
        Logger2.debug(">> MessageChangeLogsSync::checkValid()")
        if (tokenDataSource.token.isNullOrEmpty()) {
            if ((tokenDataSource.expiry ?: -1L) <= 0L) {
                Logger2.debug(
                    "token is null or empty (${tokenDataSource.token}) " +
                            "and defaultTimestamp is less than 0 (${tokenDataSource.expiry})."
                )
                throw SendbirdException("Invalid token and ts", 400111)
            }
        }
    }

    override val logTag: String
        get() = MessageChangeLogsSync::class.simpleName ?: ""

    @Synchronized
    override fun run2(listener: BaseSync.Listener?) {
        retryCount = 0
        Logger2.debug(">> MessageChangeLogsSync::run() $this")
        setLifeCycle(BaseSync.LifeCycle.RUNNING)
        // Returns at once when tokenDataSource yields no SendResult to start from.
        var token = tokenDataSource.toUiText() ?: return
        var hasMore = true

        try {
            while (hasMore && isContinuable()) {
                Logger2.debug("retryCount: $retryCount")
                // A FailureResult token carries a numeric value, and a negative one is rejected
                // before any request is sent.
                if (token is SendResult.FailureResult && token.value.toLong() < 0) {
                    val error = SendbirdInvalidArgumentsException("ts should not be a negative value.")
                    Logger2.error(error.message)
                    throw error
                }
                val result = try {
                    fetchChangeLogs(channel, token, params.messagePayloadFilter, params.replyType).also {
                        // The next request uses the token this page returned, wrapped as a
                        // StringSyncToken.
                        token = SendResult.StringSyncToken(it.token)
                        // An empty token ends the loop even when has_more is true, since there
                        // would be nothing to send next.
                        if (it.token.isEmpty()) {
                            Logger2.debug("token is [${it.token}]. turning off hasMore (actual ${it.hasMore}).")
                            hasMore = false
                        } else {
                            hasMore = it.hasMore
                        }
                    }
                } catch (e: Exception) {
                    Logger2.debug("message changelog api error: $e")
                    // For 400111, the stored token is cleared and the start point derived again;
                    // the original error is rethrown if none remains. Trace: errors one and two
                    // raise retryCount to 1 and 2 and retry, while error three reaches 3 and
                    // throws.
                    if ((e as? SendbirdException)?.code == 400111) {
                        tokenDataSource.clear()
                        token = tokenDataSource.toUiText() ?: throw e
                        retryCount++
                        if (retryCount >= 3) {
                            Logger2.debug("exceeded max retry count.")
                            throw e
                        }
                        // Skips the listener for this round and re-checks hasMore and
                        // isContinuable before retrying.
                        continue
                    }
                    // Any other failure is wrapped and ends the loop.
                    throw SendbirdException(e)
                }
                // Pages reach the listener in fetch order, one call per successful request.
                listener?.onResult(result)
            }
        } finally {
            // hasMore still true means the loop stopped early, through an error or isContinuable,
            // so the run is DISPOSED. An error on the first request lands here too.
            if (hasMore) {
                setLifeCycle(BaseSync.LifeCycle.DISPOSED)
            } else {
                setLifeCycle(BaseSync.LifeCycle.DONE)
            }
        }
        Logger2.debug("retryCount: $retryCount")
    }

    override fun toString(): String {
        return "MessageChangeLogsSync(channel=${channel.url}, params=$params, tokenDataSource=$tokenDataSource) ${super.toString()}"
    }

}
