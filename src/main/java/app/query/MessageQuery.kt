/*
 * Pages backward through one channel's messages, one page per load call. load checks the loading
 * and hasMore flags, then sends a list request built from the stored timestamp and the parsed
 * params. onResponse turns the returned JSON into messages, moves the timestamp to the oldest
 * createdAt seen, caches the page on the channel and reports to the listener on the main thread.
 * Each page starts where the last successful one stopped, so pages come in order only when each
 * call waits for the previous callback.
 */
package app.query

import app.channel.sync.ChannelEventProcessor
import app.chat.listeners.MessageQueryCallback
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.MessageType
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.ReplyType
import app.message.request.MessageListRequest
import app.message.request.MessageSource
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import message.MessagePayloadFilter
import app.sendbird.util.ApiResult
import app.sendbird.util.JsonUtils
import app.util.SendResult
import params.MessageListParams
import params.PreviousMessageListQueryParams
import app.core.common.MainThreadDispatcher

/**
 * Handles message pagination for [MessageQueryCallback].
 */
class MessageQuery(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
    params: PreviousMessageListQueryParams
) {

    /**
     * True from the moment a request is sent until its success or error response has been handled;
     * while true, load rejects new calls.
     */
    private var loading = false
    /**
     * Turns false after a page with fewer than limit messages and never turns back, so every later
     * load returns an empty list without a request.
     */
    private var hasMore = true
    /**
     * Cursor for the next page, taken from the params and only ever lowered. Example: it starts at
     * 1000 and a page holds messages created at 950 and 900, so the next request starts from 900.
     */
    private var timestamp: Long = 0
    private val limit: Int
    private val reverse: Boolean
    private var channelType: ChannelType
    private val channelUrl: String
    /**
     * Looked up on the first successful response if not set, then reused for caching later pages.
     */
    internal var channel: BaseChannel? = null
    private val messageType: MessageType
    private val filters: Collection<String>?
    private val customTypes: List<String>?
    private val replyType: ReplyType
    private val messagePayloadFilter: MessagePayloadFilter
    private val includeMetadata: Boolean

    val isHasMore: Boolean
        get() = hasMore

    val limit2: Int
        get() = limit

    fun getCustomTypes(): List<String>? {
        // toList gives the caller a separate list, so changing it does not change the filter this
        // query sends.
        return customTypes?.toList()
    }

    fun setChannel(channel: BaseChannel?) {
        this.channel = channel
    }

    /**
     * Loads a list of messages.
     *
     * @param listener callback.
     */
    @Synchronized
    fun load(listener: MessageQueryCallback) {
        // A second call while a request is pending gets an error with code 800170 instead of
        // starting a parallel request that would read the same timestamp.
        if (loading) {
            MainThreadDispatcher.dispatch(listener) {
                QueryInProgressCallback.deliver(it)
            }
            return
        }
        if (!hasMore) {
            MainThreadDispatcher.dispatch(listener) {
                EmptyResultCallback.deliver(it)
            }
            return
        }
        // Set before the request is sent and cleared only in onResponse.
        loading = true
        val request = MessageListRequest(
            channelType == ChannelType.OPEN, channelUrl,
            0,
            SendResult.FailureResult(timestamp),
            MessageListParams(
                limit,
                0,
                messageType,
                filters,
                getCustomTypes(),
                false,
                reverse,
                messagePayloadFilter,
                replyType,
                includeMetadata
            ),
            MessageSource.EXTERNAL_LEGACY
        )
        // The response is handled asynchronously, outside this synchronized method.
        context.requestQueue.sendMessageAsync(request) { result: ApiResult ->
            onResponse(listener, result)
        }
    }

    private fun onResponse(listener: MessageQueryCallback, result: ApiResult) {
        if (result is ApiResult.ApiSuccess) {
            val response = result.value as JsonObject
            val messages = JsonUtils.getJsonObjectList(
                response, "messages",
                emptyList()
            )
            val messageList: MutableList<BaseMessage> = ArrayList()
            for (message in messages) {
                val messageObject = message
                // Entries that cannot be turned into a message are dropped but still counted in
                // the response, so they do not change the cursor.
                val newMessage = MessageFactory.Companion.createFromJson(
                    context,
                    channelManager,
                    messageObject,
                    channelUrl,
                    channelType
                )
                if (newMessage != null) {
                    messageList.add(newMessage)
                }
            }
            for (message in messageList) {
                timestamp = minOf(timestamp, message.createdAt)
            }
            // Example: limit 20 and 15 messages returned means the server had no more, so hasMore
            // becomes false.
            if (messageList.size < limit) {
                hasMore = false
            }

            // Caching
            try {
                // A failed lookup or cache write throws an exception that is caught below, so
                // caching trouble never stops the page from reaching the listener.
                if (channel == null) {
                    channel = channelManager.getChannel(channelType, true, channelUrl, true)
                }
                if (!messageList.isEmpty()) {
                    channel?.let { channelManager.channelCache.saveMessagesToCache(it, messageList) }
                }
            } catch (ignored: SendbirdException) {
            }
            // Cleared before dispatch so the listener can call load again from its callback.
            loading = false
            MainThreadDispatcher.dispatch(listener) {
                it.onResult(messageList, null)
            }
        } else if (result is ApiResult.ApiError) {
            // On error the timestamp and hasMore stay unchanged, so the next load asks for the
            // same page again.
            loading = false
            MainThreadDispatcher.dispatch(listener) {
                it.onResult(null, result.exception)
            }
        }
    }

    private object QueryInProgressCallback {
        fun deliver(callback: MessageQueryCallback) {
            callback.onResult(null, SendbirdException("Query in progress.", 800170))
        }
    }

    private object EmptyResultCallback {
        fun deliver(callback: MessageQueryCallback) {
            callback.onResult(emptyList(), null)
        }
    }

    init {
        channelType = params.channelType
        channelUrl = params.customType
        limit = params.limit
        reverse = params.reverse
        timestamp = params.messageTimestamp
        messageType = params.messageTypeFilter
        filters = params.customTypesFilter
        customTypes = params.senderUserIdsFilter
        replyType = params.replyType
        messagePayloadFilter = params.messagePayloadFilter
        includeMetadata = params.showSubchannelMessagesOnly
    }
}
