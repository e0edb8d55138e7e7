/*
 * Keeps one channel's loaded message window in step with the server. Callers initialize once, then
 * page with loadPrevious and loadNext; BaseCollection feeds channel events, resets and sync
 * results through the overridden hooks. Every change to messageCache and to the hasPrevious and
 * hasNext flags runs on the single-thread taskQueue, so changes apply in arrival order, while
 * guards such as belongsToChannel and isInitialized run on the calling thread first. Results reach
 * callers through MainThreadDispatcher, either the per-call handler or the eventHandler read when
 * the post is made.
 */
package message.collection

import app.channel.sync.ChannelEventProcessor
import app.chat.listeners.MessageCollectionHandler
import app.chat2.SortOrder
import app.core.common.MainThreadDispatcher
import app.dbconfig.TokenDataSource
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.GroupChannel
import app.lifecycle.CollectionLifecycle
import app.message.BaseMessage
import app.message.ReactionEvent
import app.message.SendStatus
import app.message.ThreadInfoUpdateEvent
import app.message.request.MessageSource
import app.messagesync.CachingJobs
import app.messagesync.MessageList
import app.messagesync.MessageRepository
import app.sendbird.util.ExecutorFactory
import app.session2.SessionState
import app.util.SendResult
import channel.cache.PendingMessage
import chat.messages.cache.MessageListCallback
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.collection.MessageCollectionInitPolicy
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.MessageCollectionInitHandler
import com.sendbird.android.user.RestrictedUser
import dispatch.EventDispatcher
import logging.Logger2
import message.collection.MessageCollectionUtils.reportError
import params.GapCheckParams
import params.MessageListParams
import util.ExecutorUtils
import java.util.concurrent.ExecutorService

/**
 * The messages of one channel that match [messageListParams], around [startingPoint]: filled from
 * the local cache and the API by [initialize], extended by [loadPrevious] and [loadNext], and kept
 * up to date from channel events and change logs. Every change reaches the handler set with
 * [setEventHandler] on the main thread; the work itself runs in order on [taskQueue].
 */
internal abstract class BaseMessageCollection<T : BaseChannel>(
    context: SessionState,
    manager: ChannelEventProcessor,
    stat: StatManager,
    protected val messageManager: CachingJobs,
    dispatchRunner: ((EventDispatcher) -> Unit) -> Unit,
    userId: String,
    channel: T,
    val messageListParams: MessageListParams,
    val startingPoint: Long,
    isActive: Boolean,
) : BaseCollection(context, manager, stat, dispatchRunner, userId) {

    /** The channel as last fetched or received; replaced when an event brings a newer one. */
    var channel: T = channel
        /**
         * Written by subclasses and by onChannelEvent, on the thread that delivers the event
         * rather than on taskQueue.
         */
        protected set

    /** Runs the collection's loads and event handling one after another. */
    protected val taskQueue: ExecutorService = ExecutorFactory.createSingleThreadExecutor("bmc-tq")

    /** Loads pages from the local cache or the API, and requests the change logs. */
    internal val localCache: MessageRepository =
        MessageRepository(context, channel, messageListParams, manager, messageManager)

    /** The messages loaded so far, in the order of the params (newest first when reversed). */
    protected val messageCache: MessageList =
        MessageList(if (messageListParams.isReverse) SortOrder.DESC else SortOrder.ASC)

    /** The loaded messages; their senders are the users this collection keeps cached. */
    fun userCache(): MessageList = messageCache

    /**
     * Volatile because setEventHandler and dispose write it from caller threads while taskQueue
     * tasks read it at post time.
     */
    @Volatile
    private var eventHandler: MessageCollectionHandler? = null

    /**
     * Mirrors BaseCollection's active flag through onActiveChanged; volatile so reads from any
     * thread see the latest value.
     */
    @Volatile
    var isActive: Boolean = isActive
        private set

    /**
     * Starts true, assuming older messages until a load measures otherwise; only updateHasMore and
     * loadPrevious change it.
     */
    @Volatile
    private var hasPreviousValue: Boolean = true

    /**
     * Starts true like hasPreviousValue; updateHasMore, loadNext and fillGap change it, and while
     * it is true, received or change-log messages newer than the loaded range are held back.
     */
    @Volatile
    private var hasNextValue: Boolean = true

    /** The change-log token of this collection's messages; null until the first change logs ran. */
    @Volatile
    private var messageChangeLogToken: String? = null

    /** Reaction and thread-info events applied to the loaded messages. */
    protected val listener = EventListener()

    /**
     * Inner so its callbacks use this collection's messageCache and taskQueue directly.
     */
    protected inner class EventListener {
        // Checks the channel and initialization on the caller's thread, then looks the message up
        // on taskQueue; messages not loaded here are ignored, and unchanged ones raise no update.
        fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent) {
            if (!belongsToChannel(channel.url) || !isInitialized()) return
            ExecutorUtils.execute(taskQueue) {
                val message = messageCache.findMessageById(reactionEvent.messageId) ?: return@execute
                if (message.applyReactionEvent(reactionEvent)) {
                    notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_UPDATED, listOf(message))
                }
            }
        }

        // Same path as onReactionUpdated but applying the thread-info change;
        // applyThreadInfoUpdate returning false means nothing changed, so no update is sent.
        fun onThreadInfoUpdated(channel: BaseChannel, threadInfoUpdateEvent: ThreadInfoUpdateEvent) {
            if (!belongsToChannel(channel.url) || !isInitialized()) return
            ExecutorUtils.execute(taskQueue) {
                val message = messageCache.findMessageById(threadInfoUpdateEvent.messageId) ?: return@execute
                if (message.applyThreadInfoUpdate(threadInfoUpdateEvent)) {
                    notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_UPDATED, listOf(message))
                }
            }
        }
    }

    /** The handler of this collection's changes; null stops the notifications. */
    protected fun setEventHandler(handler: MessageCollectionHandler?) {
        eventHandler = handler
    }

    /** Whether older messages than those loaded may exist. */
    val hasPrevious: Boolean
        get() = hasPreviousValue

    /** Whether newer messages than those loaded may exist. */
    val hasNext: Boolean
        get() = hasNextValue

    /**
     * Both also require isInitialized, so the flags' initial true alone never makes a load
     * possible.
     */
    fun canLoadPrevious(): Boolean = isInitialized() && hasPreviousValue

    fun canLoadNext(): Boolean = isInitialized() && hasNextValue

    /** The loaded messages that were sent, in the collection's order. */
    val succeededMessages: List<BaseMessage>
        get() = messageCache.toList().filter { it.getStatus() == SendStatus.SUCCEEDED }

    /** The channel as the server has it now; [fetchFromCache] allows the cached copy. */
    @Throws(SendbirdException::class)
    protected abstract fun fetchChannelFromApi(fetchFromCache: Boolean): T

    /**
     * Compares with the current channel's URL, so it keeps matching after onChannelEvent replaces
     * the channel object.
     */
    fun belongsToChannel(channelUrl: String): Boolean = channel.url == channelUrl

    /**
     * Fills the collection once: the cached messages around the starting point go to
     * handler.onCacheResult, then the messages the API returns replace them and go to
     * handler.onApiResult (with the error instead when the API call fails). A second call, or one
     * after dispose, only reports the error to the handler.
     */
    fun initialize(policy: MessageCollectionInitPolicy, handler: MessageCollectionInitHandler?) {
        Logger2.debug("initialize(policy: $policy) startingPoint: $startingPoint")
        // Disposal is checked first, so a disposed collection reports COLLECTION_DISPOSED even if
        // it was never initialized.
        if (isDisposed()) {
            handler?.reportError(CollectionError.COLLECTION_DISPOSED)
            return
        }
        // Any lifecycle past CREATED means initialize already ran or is still running.
        if (lifecycle != CollectionLifecycle.CREATED) {
            handler?.reportError(CollectionError.INVALID_INITIALIZATION)
            return
        }
        // Set before queueing, not inside the task, so a call right behind this one already fails
        // the CREATED check.
        setLifecycle(CollectionLifecycle.INITIALIZED_CACHE)
        ExecutorUtils.execute(taskQueue) {
            // A failed cache read counts as an empty cache, so onCacheResult still arrives, with a
            // null error.
            val cached = try {
                localCache.loadPreviousAndNextFromCache(startingPoint, false).messages
            } catch (e: SendbirdException) {
                Logger2.debug("initialize: cache load failed: $e")
                emptyList()
            }
            messageCache.addAllMessages(cached)
            val cachedList = messageCache.toList()
            MainThreadDispatcher.post(handler) { it.onCacheResult(cachedList, null) }

            // The API load runs inside the same task, so no other queued work runs between the
            // cache result and the API result.
            when (policy) {
                MessageCollectionInitPolicy.CACHE_AND_REPLACE_BY_API -> loadFromApiReplacing(handler)
            }
        }
    }

    private fun loadFromApiReplacing(handler: MessageCollectionInitHandler?) {
        try {
            // A synchronous call on taskQueue, so every other queued load and event waits until it
            // returns.
            val result = localCache.loadPreviousAndNextWithoutCache(
                startingPoint, false, MessageSource.EXTERNAL_LEGACY
            )
            // A collection disposed during the call stops here: the cache is left as it was and
            // the handler gets no onApiResult.
            if (isDisposed()) return
            val messages = result.messagePage.messages
            // The API page replaces whatever the cache gave; messages that left it are deleted.
            val removed = messageCache.toList().filter { old -> messages.none { it == old } }
            messageCache.clearMessages()
            messageCache.addAllMessages(messages)
            // The flags are measured from the API page, not from the cached messages.
            updateHasMore(messages, result.messagePage.hasNext)
            // Lifecycle moves to INITIALIZED before any notification goes out.
            setLifecycle(CollectionLifecycle.INITIALIZED)
            if (removed.isNotEmpty()) {
                notifyMessagesDeleted(CollectionEventSource.MESSAGE_FILL, removed)
            }
            val apiList = messageCache.toList()
            MainThreadDispatcher.post(handler) { it.onApiResult(apiList, null) }
        } catch (e: SendbirdException) {
            Logger2.debug("initialize: api load failed: $e")
            // The cached messages stay; the collection can still load pages and receive events.
            setLifecycle(CollectionLifecycle.INITIALIZED)
            // Neither hasPrevious nor hasNext is recomputed on this path, so both keep their
            // current values.
            MainThreadDispatcher.post(handler) { it.onApiResult(null, e) }
        }
    }

    /**
     * After the API page: with the starting point at the latest end (Long.MAX_VALUE) there is
     * nothing newer; a side is exhausted when it came back shorter than asked for.
     */
    private fun updateHasMore(messages: List<BaseMessage>, apiHasNext: Boolean?) {
        // Messages at exactly startingPoint count on neither side; with previousResultSize 30, 30
        // older messages leave hasPrevious true and 29 make it false.
        val older = messages.count { it.createdAt < startingPoint }
        val newer = messages.count { it.createdAt > startingPoint }
        hasPreviousValue = older >= messageListParams.previousResultSize
        // The server's hasNext wins when present; otherwise, with nextResultSize 20, 20 or more
        // newer messages keep hasNext true.
        hasNextValue = if (startingPoint == Long.MAX_VALUE) false
        else apiHasNext ?: (newer >= messageListParams.nextResultSize)
    }

    /**
     * Loads the page before the oldest loaded message and gives it to the handler (an empty list
     * when nothing older exists); an error when the collection is not initialized or disposed.
     */
    fun loadPrevious(handler: MessageListCallback?) {
        try {
            // checkAvailable throws for a collection that is not ready or is disposed; the error
            // goes to the handler, not the caller.
            checkAvailable()
        } catch (e: SendbirdException) {
            MainThreadDispatcher.post(handler) { it.onMessagesLoaded(null, e) }
            return
        }
        // Answers at once, without queueing, once an earlier page found nothing older.
        if (!hasPreviousValue) {
            MainThreadDispatcher.post(handler) { it.onMessagesLoaded(mutableListOf(), null) }
            return
        }
        ExecutorUtils.execute(taskQueue) {
            try {
                // Read inside the task, so it reflects pages queued ahead of this one.
                val oldest = MessageCollectionUtils.getOldestTimestamp(messageCache.toList())
                val limit = messageListParams.previousResultSize
                val result = localCache.loadPrevious(oldest, limit, MessageSource.EXTERNAL_LEGACY)
                // Keeps messages sharing the oldest timestamp too; the handler gets only what
                // addNewMessages returns, not the raw page.
                val loaded = result.messagePage.messages.filter { it.createdAt <= oldest }
                // Measured on the unfiltered page: with limit 30, 30 returned leaves hasPrevious
                // true and 12 returned ends it.
                hasPreviousValue = result.messagePage.messages.size >= limit
                val added = messageCache.addNewMessages(loaded)
                MainThreadDispatcher.post(handler) { it.onMessagesLoaded(added.toMutableList(), null) }
            } catch (e: SendbirdException) {
                MainThreadDispatcher.post(handler) { it.onMessagesLoaded(null, e) }
            }
        }
    }

    /**
     * Loads the page after the latest loaded message and gives it to the handler (an empty list
     * when nothing newer exists); an error when the collection is not initialized or disposed.
     */
    fun loadNext(handler: MessageListCallback?) {
        try {
            checkAvailable()
        } catch (e: SendbirdException) {
            MainThreadDispatcher.post(handler) { it.onMessagesLoaded(null, e) }
            return
        }
        // As in loadPrevious, answers empty at once when hasNext is false, and the latest
        // timestamp below is read inside the task.
        if (!hasNextValue) {
            MainThreadDispatcher.post(handler) { it.onMessagesLoaded(mutableListOf(), null) }
            return
        }
        ExecutorUtils.execute(taskQueue) {
            try {
                val latest = MessageCollectionUtils.getLatestTimestamp(messageCache.toList())
                val limit = messageListParams.nextResultSize
                val result = localCache.loadNext(latest, limit, true, MessageSource.EXTERNAL_LEGACY)
                val loaded = result.messagePage.messages.filter { it.createdAt >= latest }
                // Unlike loadPrevious, the server's hasNext takes precedence; only when it is null
                // does a full page of nextResultSize messages mean more may follow.
                hasNextValue = result.messagePage.hasNext ?: (result.messagePage.messages.size >= limit)
                val added = messageCache.addNewMessages(loaded)
                MainThreadDispatcher.post(handler) { it.onMessagesLoaded(added.toMutableList(), null) }
            } catch (e: SendbirdException) {
                MainThreadDispatcher.post(handler) { it.onMessagesLoaded(null, e) }
            }
        }
    }

    /**
     * Asks the server what changed in the channel's messages since the last token (or since the
     * latest loaded message) and applies it: updates and new messages that match the params,
     * deletions by id.
     */
    open fun requestChangeLogs2() {
        // Returns before initialization, so calls from onReset or onSyncChanged made earlier are
        // dropped, not deferred.
        if (!isInitialized()) return
        localCache.requestMessageChangeLogs(object : TokenDataSource {
            // Clearing the token makes the next request start again from getExpiry's timestamp.
            override fun clear() {
                messageChangeLogToken = null
            }

            override fun getToken(): String? = messageChangeLogToken

            // Read outside taskQueue, so it reflects messageCache at the moment the repository
            // asks.
            override fun getExpiry(): Long? =
                messageCache.toList().takeIf { it.isNotEmpty() }
                    ?.let { MessageCollectionUtils.getLatestTimestamp(it) }
        }) { result ->
            when (result) {
                is SendResult.StringSyncToken -> {
                    val changeLogs = result.value
                    // Saved on the callback's thread before the changes are applied, so a request
                    // made meanwhile already continues from the new token.
                    messageChangeLogToken = changeLogs.token
                    ExecutorUtils.execute(taskQueue) {
                        // Split by presence: with change logs for ids 5 and 9 while only 5 is
                        // loaded, 5 is an update and 9 a candidate addition.
                        val updated = changeLogs.updatedMessages.filter { messageCache.findMessageById(it.messageId) != null }
                        val latest = MessageCollectionUtils.getLatestTimestamp(messageCache.toList())
                        // Candidates must match the params and, while newer pages remain, not be
                        // newer than the latest loaded message, so the window is not extended past
                        // its loaded end.
                        val added = (changeLogs.updatedMessages - updated.toSet()).filter {
                            messageListParams.matches(it) && !(hasNextValue && it.createdAt > latest)
                        }
                        // Updates, additions and deletions go out as three notices in that order;
                        // the notify methods skip empty lists.
                        messageCache.updateMessages(updated)
                        notifyMessagesUpdated(CollectionEventSource.MESSAGE_FILL, updated)
                        notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, messageCache.addNewMessages(added))
                        notifyMessagesDeleted(
                            CollectionEventSource.EVENT_MESSAGE_DELETED,
                            messageCache.removeByIds(changeLogs.deletedMessageIds)
                        )
                    }
                }
                is SendResult.FailureResult -> Logger2.debug("requestChangeLogs: ${result.value}")
            }
        }
    }

    /**
     * Clearing eventHandler before the queue shuts means tasks still finishing post with no
     * handler.
     */
    override fun dispose(flag: Boolean) {
        super.dispose(flag)
        eventHandler = null
        localCache.dispose()
        ExecutorUtils.shutdown(taskQueue)
    }

    // ---- what the handler is told ----

    protected fun notifyMessagesAdded(source: CollectionEventSource, messages: List<BaseMessage>) {
        if (messages.isEmpty()) return
        // Only group channels are reported; for any other channel type the notice is skipped.
        val groupChannel = channel as? GroupChannel ?: return
        // The whole batch carries the first message's send status, so a batch led by an unsent
        // message is labelled with that message's status.
        val context = MessageContext(source, messages[0].getStatus())
        // eventHandler is read now, on the notifying thread, not when the main thread runs the
        // post.
        MainThreadDispatcher.post(eventHandler) { it.onMessagesAdded(context, groupChannel, messages) }
    }

    protected fun notifyMessagesUpdated(source: CollectionEventSource, messages: List<BaseMessage>) {
        // Uses the stored channel; onMessagesUpdated lets a caller name a different channel
        // object.
        onMessagesUpdated(source, channel, messages)
    }

    protected fun onMessagesUpdated(source: CollectionEventSource, channel: BaseChannel, messages: List<BaseMessage>) {
        if (messages.isEmpty()) return
        val groupChannel = channel as? GroupChannel ?: return
        val context = MessageContext(source, messages[0].getStatus())
        MainThreadDispatcher.post(eventHandler) { it.onMessagesUpdated(context, groupChannel, messages) }
    }

    /**
     * Same empty-list and group-channel filters as notifyMessagesAdded.
     */
    protected fun notifyMessagesDeleted(source: CollectionEventSource, messages: List<BaseMessage>) {
        if (messages.isEmpty()) return
        val groupChannel = channel as? GroupChannel ?: return
        val context = MessageContext(source, messages[0].getStatus())
        MainThreadDispatcher.post(eventHandler) { it.onMessagesDeleted(context, groupChannel, messages) }
    }

    /**
     * Reports the channel object from the event, not the stored field, and only for group
     * channels.
     */
    private fun notifyChannelChanged(source: CollectionEventSource, event: ChannelUpdateEvent, channel: BaseChannel) {
        val groupChannel = channel as? GroupChannel ?: return
        val context = GroupChannelContext(source, event)
        MainThreadDispatcher.post(eventHandler) { it.onChannelChanged(context, groupChannel) }
    }

    /**
     * Unlike the other notices, this one is sent for any channel type and needs only the URL.
     */
    fun notifyChannelDeleted(source: CollectionEventSource, event: ChannelUpdateEvent, channelUrl: String) {
        val context = GroupChannelContext(source, event)
        MainThreadDispatcher.post(eventHandler) { it.onChannelDeleted(context, channelUrl) }
    }

    // ---- local sends ----

    /** A message of this channel sent or resent from this device: added, or put in place of its pending copy. */
    protected fun onLocalMessageUpserted2(upsertResult: PendingMessage) {
        val message = upsertResult.newMessage
        // Only the URL and disposal are checked, not initialization, so local sends reach
        // messageCache even before initialize has loaded anything.
        if (!belongsToChannel(message.channelUrl) || isDisposed()) return
        ExecutorUtils.execute(taskQueue) {
            // An old copy that differs from the new message is removed first, so the upsert below
            // does not leave both in the list.
            upsertResult.oldMessage?.let { old ->
                if (old != message) messageCache.removeMessages(listOf(old))
            }
            // Local sends are not reported as received messages: the sender shows its own messages.
            val source = CollectionEventSource.EVENT_MESSAGE_UPDATED
            // upsertMessage returning true is treated as replacing a loaded message and gives an
            // update; false gives an addition.
            if (messageCache.upsertMessage(message)) {
                notifyMessagesUpdated(source, listOf(message))
            } else {
                notifyMessagesAdded(source, listOf(message))
            }
        }
    }

    /** A pending or failed message of this channel was cancelled: it leaves the collection. */
    protected fun onMessageCanceled(canceledMessage: BaseMessage) {
        // Like local sends, this works before initialization; a message not loaded here produces
        // no notice.
        if (!belongsToChannel(canceledMessage.channelUrl) || isDisposed()) return
        ExecutorUtils.execute(taskQueue) {
            if (messageCache.removeMessages(listOf(canceledMessage))) {
                notifyMessagesDeleted(CollectionEventSource.EVENT_MESSAGE_DELETED, listOf(canceledMessage))
            }
        }
    }

    /** The channel's message offset moved: messages older than it are no longer shown. */
    protected fun onMessageOffsetChanged(channel: BaseChannel) {
        if (!belongsToChannel(channel.url) || isDisposed()) return
        // Non-group channels and a null offset timestamp end here without queueing anything.
        val offset = (channel as? GroupChannel)?.messageOffsetTimestamp ?: return
        ExecutorUtils.execute(taskQueue) {
            // removeOlderThan's result may be empty, in which case notifyMessagesDeleted sends
            // nothing.
            notifyMessagesDeleted(CollectionEventSource.EVENT_CHANNEL_CHANGED, messageCache.removeOlderThan(offset))
        }
    }

    // ---- the hooks of BaseCollection ----

    /**
     * After a connection: the messages that came meanwhile come from the gap check, what changed
     * from the change logs.
     */
    override fun onReset() {
        // The gap fill is queued before the change-log request, and the change-log result is
        // applied on the same queue, so gap messages land first.
        ExecutorUtils.execute(taskQueue) { fillGap() }
        requestChangeLogs2()
    }

    /**
     * Asks the server for the messages of the loaded range, and after it while nothing newer is
     * left to load, that are not loaded here; they are added as a fill. A huge gap is left to the
     * handler (a reload).
     */
    private fun fillGap() {
        // Requires an initialized collection with at least one sent message; pending and failed
        // messages do not count toward the range.
        if (!isInitialized()) return
        val loaded = succeededMessages
        if (loaded.isEmpty()) return
        val oldest = MessageCollectionUtils.getOldestTimestamp(loaded)
        val latest = MessageCollectionUtils.getLatestTimestamp(loaded)
        // The after-window starts one past the latest message; while hasNext is true it ends there
        // too, so latest 1000 gives 1001 to 1001, otherwise 1001 to Long.MAX_VALUE.
        val params = GapCheckParams(
            channel.url, channel.channelType, oldest, latest, loaded.size,
            latest + 1, if (hasNextValue) latest + 1 else Long.MAX_VALUE, 0,
        )
        // A failed check is only logged; nothing is added and no gap is reported.
        val (isHugeGap, result) = try {
            localCache.checkHugeGap(params)
        } catch (e: SendbirdException) {
            Logger2.debug("fillGap: $e")
            return
        }
        // A missing result is handled the same as a huge gap.
        if (isHugeGap || result == null) {
            MainThreadDispatcher.post(eventHandler) { it.onHugeGapDetected() }
            return
        }
        // The gap check can only reopen hasNext, never close it.
        if (result.nextHasMore) hasNextValue = true
        // Older and newer gap messages go out as one MESSAGE_FILL addition, limited to what
        // addNewMessages accepts.
        notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, messageCache.addNewMessages(result.prevMessages + result.nextMessages))
    }

    override fun onSyncChanged(success: Boolean) {
        // A failed sync triggers nothing; a successful one requests change logs, which do nothing
        // before initialization.
        if (success) requestChangeLogs2()
    }

    override fun onActiveChanged(active: Boolean) {
        isActive = active
    }

    override fun onSelfLeft(source: CollectionEventSource, detail: ChannelUpdateEvent, channel: BaseChannel) {
        // Leaving the channel reaches the handler as the channel being deleted.
        if (!belongsToChannel(channel.url)) return
        notifyChannelDeleted(source, detail, channel.url)
    }

    override fun onChannelDeleted2(
        source: CollectionEventSource,
        detail: ChannelUpdateEvent,
        channelUrl: String,
        channelType: ChannelType
    ) {
        // Matched by URL alone; the handler gets the same deletion notice as onSelfLeft.
        if (!belongsToChannel(channelUrl)) return
        notifyChannelDeleted(source, detail, channelUrl)
    }

    override fun onChannelEvent(source: CollectionEventSource, detail: ChannelUpdateEvent, channel: BaseChannel) {
        if (!belongsToChannel(channel.url)) return
        // The event's channel replaces the stored one before the handler is told, so later
        // notifications use the new copy.
        @Suppress("UNCHECKED_CAST")
        (channel as? T)?.let { this.channel = it }
        notifyChannelChanged(source, detail, channel)
    }

    override fun onMemberCountChanged(source: CollectionEventSource, detail: ChannelUpdateEvent, channels: List<GroupChannel>) {
        // Only the first channel in the list with this URL is applied, through the same path as a
        // channel event.
        channels.firstOrNull { belongsToChannel(it.url) }?.let { onChannelEvent(source, detail, it) }
    }

    /** The current user's mute state is carried by the channel event sent with it. */
    override fun onMuteChanged(mute: RestrictedUser?) {
        // Logged only; no notice reaches the handler.
        Logger2.debug("onMuteChanged: $mute")
    }

    override fun onMessageReceived(source: CollectionEventSource, channel: BaseChannel, message: BaseMessage) {
        // Unlike local sends, received messages need an initialized collection and must match
        // messageListParams.
        if (!belongsToChannel(channel.url) || !isInitialized()) return
        if (!messageListParams.matches(message)) return
        ExecutorUtils.execute(taskQueue) {
            // A message newer than the loaded range while newer pages remain is not shown yet.
            if (hasNextValue && message.createdAt > MessageCollectionUtils.getLatestTimestamp(messageCache.toList())) {
                // With loaded messages up to time 500 and hasNext true, a message at 600 is
                // dropped here.
                return@execute
            }
            // upsertMessage returning true means the message was already loaded, so it is reported
            // as updated.
            if (messageCache.upsertMessage(message)) {
                notifyMessagesUpdated(source, listOf(message))
            } else {
                notifyMessagesAdded(source, listOf(message))
            }
        }
    }

    override fun onMessageUpdated2(source: CollectionEventSource, channel: BaseChannel, message: List<BaseMessage>) {
        if (!belongsToChannel(channel.url) || !isInitialized()) return
        ExecutorUtils.execute(taskQueue) {
            // Only messages for which updateMessage returns true reach the handler; an all-false
            // batch sends nothing.
            val updated = message.filter { messageCache.updateMessage(it) }
            notifyMessagesUpdated(source, updated)
        }
    }

    override fun onMessageDeleted2(source: CollectionEventSource, channel: BaseChannel, messageId: Long) {
        if (!belongsToChannel(channel.url) || !isInitialized()) return
        ExecutorUtils.execute(taskQueue) {
            // removeById gives the removed message or null, so an id that is not loaded sends
            // nothing.
            messageCache.removeById(messageId)?.let { notifyMessagesDeleted(source, listOf(it)) }
        }
    }
}
