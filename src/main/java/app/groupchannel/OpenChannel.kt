/*
 * Models an open channel that keeps an operator list, a participant count and a custom type on top
 * of the base channel, filled from JSON under the object's lock. Refreshing sends an enter
 * command, caches the channel by url, then reloads it through a fetch task on the channel
 * manager's executor and completes the caller's handler. A shared cache of entered channels can be
 * refreshed in bulk, one channel at a time with blocking waits, and any channel whose refresh
 * fails is dropped.
 */
package app.groupchannel

import app.chat.listeners.CompletionHandler
import app.channel.sync.ChannelEventProcessor
import app.chat2.SendbirdChat as ChatClient
import logging.Logger2
import app.messagesync.CachingJobs
import app.sendbird.util.ApiResult
import util.ExecutorUtils
import app.sendbird.util.NetworkReceiver
import app.sendbird.util.asJsonObjectOrNull
import app.sendbird.util.getInt
import app.sendbird.util.getJsonArray
import app.sendbird.util.getString
import app.sendbird.util.putAny
import app.core.common.MainThreadDispatcher
import app.session2.SessionState
import chat.commands.EnterChannelRequest
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.user.User
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

internal class OpenChannel : BaseChannel {
    val operators: List<User>
    get() = synchronized(this) {
        _operators.toList()
    }
    private val _operators = mutableListOf<User>()

    var participantCount = 0
    var customType: String? = null
        private set

    constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        messageManager: CachingJobs,
        channelJson: JsonObject
    ) : super(context, messageManager, channelManager, channelJson) {
        updateFromJson(channelJson, true)
    }

    override fun toDebugString(): String {
        return "${super.toDebugString()}\nOpenChannel{participantCount=$participantCount, operators=$operators, customType='$customType'}"
    }

    override fun toJson(baseObj: JsonObject): JsonObject {
        val rst = super.toJson(baseObj)
        rst.addProperty("channel_type", ChannelType.OPEN.value)
        rst.addProperty("participant_count", participantCount)
        rst.putAny("custom_type", customType)
        rst.add("operators", NetworkReceiver.toJsonArray(operators.map { it.toJson() }))
        return rst
    }

    override fun updateFromJson(channelJson: JsonObject, isFull: Boolean) {
        super.updateFromJson(channelJson, isFull)
        applyJson(channelJson)
    }

    @Synchronized
    override fun updateOperators(operators: List<User>, ts: Long): Boolean {
        // The list is replaced only when the base implementation returns true; otherwise it is
        // left untouched and false is returned.
        if (!super.updateOperators(operators, ts)) return false
        this._operators.clear()
        this._operators.addAll(operators)
        return true
    }

    fun getMyRole(): MemberRole {
        // With no current user the role is NONE; otherwise it is OPERATOR only when that user's id
        // appears in the operator snapshot.
        val me = context.currentUser?.userId ?: return MemberRole.NONE
        operators.find { it.userId == me }?.let { return MemberRole.OPERATOR }
        return MemberRole.NONE
    }

    /**
     * Sends an enter request for this channel and, on success,
     * caches this channel and reloads it.
     */
    fun refreshOperators(isMute: Boolean, handler: CompletionHandler?) {
        val request = EnterChannelRequest(url)
        context.requestManager.sendCommand(isMute, request) { result ->
            when (result) {
                is ApiResult.ApiSuccess -> {
                    // On success the channel is cached before it is reloaded, and the handler is
                    // completed with null once the reload reports back.
                    addToCache(this)

                    loadChannel {
                        handler?.onCompleted(null)
                    }
                }
                is ApiResult.ApiError -> {
                    // Errors are delivered through the main-thread dispatcher, carrying the
                    // request's exception.
                    MainThreadDispatcher.post(handler) { handler ->
                        handler.onCompleted(result.exception)
                    }
                }
            }
        }
    }

    @Synchronized
    private fun applyJson(channelJson: JsonObject) {
        // Each field changes only when its key is present, so a partial JSON keeps earlier values;
        // an operators array replaces the list wholesale and skips non-object entries.
        channelJson.getInt("participant_count")?.let {
            participantCount = it
        }
        channelJson.getJsonArray("operators")
            ?.mapNotNull { it.asJsonObjectOrNull }
            ?.map { User(context, it) }
            ?.run {
                _operators.clear()
                _operators.addAll(this)
            }
        channelJson.getString("custom_type")?.let {
            customType = it
        }
    }

    fun loadChannel(handler: CompletionHandler?) {
        val channelType = ChannelType.OPEN
        val channelUrl = url
        Logger2.debug("getChannel(channelType: $channelType, isInternal: false, channelUrl: $channelUrl, allowCache: false)")
        // An empty url fails fast through the handler without scheduling any work.
        if (channelUrl.isEmpty()) {
            val e = SendbirdInvalidArgumentsException("channelUrl shouldn't be empty.")
            Logger2.warn(e.message)
            MainThreadDispatcher.post(handler, ErrorCallback(e))
            return
        }
        // Passes allowCache as false to the fetch task; a null future means submission did not
        // happen, so the handler gets an error instead.
        val future = ExecutorUtils.submit(
            channelManager.executor,
            OpenChannelFetchTask(channelManager, channelType, false, channelUrl, false, handler)
        )
        if (future == null) {
            val e = SendbirdException("Couldn't handle getChannel() in worker.", 800220)
            MainThreadDispatcher.post(handler, ErrorCallback(e))
        }
    }

    override fun toString(): String {
        return "${super.toString()}\nOpenChannel{participantCount=$participantCount, operators=$operators, customType='$customType'}"
    }

    companion object {
        /**
         * Entered open channels keyed by url; writes and the snapshot read lock the map itself,
         * while isCached reads it without locking.
         */
        private val openChannelCache = ConcurrentHashMap<String, OpenChannel>()

        fun addToCache(channel: OpenChannel) {
            // when user is null, do nothing
            ChatClient.getCurrentUser() ?: return
            synchronized(openChannelCache) {
                openChannelCache[channel.url] = channel
            }
        }

        fun clearCache() {
            synchronized(openChannelCache) {
                openChannelCache.clear()
            }
        }

        fun getCachedChannels() = synchronized(openChannelCache) {
            return@synchronized openChannelCache.values.toList()
        }

        fun isCached(channelUrl: String) = openChannelCache.containsKey(channelUrl)

        fun removeFromCache(channelUrl: String) {
            synchronized(openChannelCache) {
                openChannelCache.remove(channelUrl)
            }
        }

        fun refreshAllCached() {
            // Works on a snapshot, so removals during the loop do not disturb iteration; nothing
            // happens unless the session is connected.
            val cached = getCachedChannels()
            Logger2.debug("Enter open channels: ${cached.size}")
            if (ChatClient.getChatMain().sessionState.isConnected) {
                val exitArray = mutableListOf<OpenChannel>()
                for (channel in cached) {
                    try {
                        refreshBlocking(channel)
                    } catch (e: Exception) {
                        // Failures are collected and removed after the loop, so one failing
                        // channel does not stop the others from refreshing.
                        exitArray.add(channel)
                    }
                }
                exitArray.forEach { removeFromCache(it.url) }
            }
        }

        private fun refreshBlocking(channel: OpenChannel) {
            // Turns the asynchronous refresh into a blocking call: the caller waits on a one-count
            // latch until the handler runs, then rethrows any exception the handler received.
            val latch = CountDownLatch(1)
            var error : SendbirdException? = null
            channel.refreshOperators(false) {
                error = it
                latch.countDown()
            }
            latch.await()
            error?.let { throw it }
        }
    }
}
