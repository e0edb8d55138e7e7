/*
 * Runs a message collection for one group channel: building it registers a broadcast handler with
 * the channel manager and restores a poll sync token from the channel cache. The handler passes
 * local message upserts, cancellations and offset changes to base collection methods, sends
 * reaction and thread-info updates straight to the listener, and applies poll update and vote
 * events to cached user messages. A change-log request also fetches poll change logs with the
 * stored token and applies the returned polls to cached messages before notifying. unregister
 * removes the handler under the same id register used.
 */
package message.collection

import app.channel.sync.ChainedGroupChannelHandler
import app.channel.sync.ChannelBroadcaster
import app.channel.sync.ChannelEventProcessor as ChannelRepository
import app.chat.listeners.MessageCollectionHandler
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.GroupChannel
import app.message.BaseMessage
import app.message.ReactionEvent
import app.message.ThreadInfoUpdateEvent
import app.message.UserMessage
import app.messagesync.CachingJobs
import app.session2.SessionState
import dispatch.EventDispatcher
import cache.ChannelCache
import app.dbconfig.TokenDataSource
import channel.cache.PendingMessage
import com.sendbird.android.auth.stat.StatManager as StatCollectorManager
import logging.Logger2 as Logger
import params.MessageCollectionCreateParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent
import util.ExecutorUtils
import app.util.SendResult

internal class GroupChannelCollectionHandler(
    context: SessionState,
    channelManager: ChannelRepository,
    messageManager: CachingJobs,
    statCollectorManager: StatCollectorManager,
    withEventDispatcher: ((EventDispatcher) -> Unit) -> Unit,
    userId: String,
    channel: GroupChannel,
    createParams: MessageCollectionCreateParams
) : BaseMessageCollection<GroupChannel>(
    context, channelManager, statCollectorManager, messageManager, withEventDispatcher, userId,
    channel, createParams.messageListParams, createParams.startingPoint,
    createParams.isActive
) {
    /**
     * Key under which register adds and unregister removes the broadcast handler, built from this
     * instance's identity hash; it is declared above the init block so it is already set when
     * register runs there.
     */
    private val collectionHandlerId: String =
        "MESSAGE_COLLECTION_GROUP_CHANNEL_HANDLER_ID_" + System.identityHashCode(this)

    /**
     * Set {@link MessageCollectionHandler} to this collection. If the collection has been disposed, a non-null MessageCollectionHandler will not be set.
     *
     * @param MessageCollectionHandler A {@link MessageCollectionHandler} for this collection.
     */
    fun setCollectionHandler(MessageCollectionHandler: MessageCollectionHandler?) {
        // A null handler is never refused, so the handler can still be cleared after disposal.
        if (MessageCollectionHandler != null && isDisposed()) {
            Logger.warn("MessageCollectionHandler is not set because collection has been disposed")
            return
        }
        setEventHandler(MessageCollectionHandler)
    }

    // Every change of the token is also stored in, or cleared from, the channel cache.
    var pollToken: String? = null
        set(pollToken) {
            field = pollToken
            if (pollToken == null) {
                ChannelCache.clearLastSyncedChangeLogTimestamp(lastSyncedPollTokenKey)
                return
            }
            ChannelCache.putLastSyncedChangeLogTimestamp(lastSyncedPollTokenKey, pollToken)
        }
    /**
     * Built from the channel URL, so each channel keeps its own stored token; it is declared
     * before the init block so the key is set when that block reads it.
     */
    private val lastSyncedPollTokenKey: String = "LAST_SYNCED_POLL_TOKEN_" + this.channel.url

    /**
     * The null initializer of pollToken sets the backing field without calling the setter. The
     * assignment here does call the setter, so a restored token is written back unchanged and a
     * missing one clears the cache entry.
     */
    init {
        register()
        pollToken = ChannelCache.getLastSyncedChangeLogTimestamp(this.lastSyncedPollTokenKey)
    }

    val groupChannel: GroupChannel
        get() = channel

    /**
     * Inside the added handler, the inner broadcaster routes local message changes to the base
     * collection, and the outer overrides route poll events to the task-queue handlers below.
     */
    override fun register() {
        super.register()
        manager.addBroadcastHandler(
            collectionHandlerId,
            object : ChainedGroupChannelHandler(object : ChannelBroadcaster {
                override fun onLocalMessageUpserted(upsertResult: PendingMessage) {
                    onLocalMessageUpserted2(upsertResult)
                }

                override fun onLocalMessageCanceled(canceledMessage: BaseMessage) {
                    onMessageCanceled(canceledMessage)
                }

                override fun onChannelMessageOffsetChanged(channel: BaseChannel) {
                    onMessageOffsetChanged(channel)
                }
            }) {
                override fun onPollUpdated(channel: GroupChannel, pollUpdateEvent: PollUpdateEvent) {
                    handlePollUpdate(channel, pollUpdateEvent)
                }

                override fun onPollVoted(channel: GroupChannel, pollVoteEvent: PollVoteEvent) {
                    handlePollVote(channel, pollVoteEvent)
                }

                override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                }

                override fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent) {
                    listener.onReactionUpdated(channel, reactionEvent)
                }

                override fun onThreadInfoUpdated(
                    channel: BaseChannel,
                    threadInfoUpdateEvent: ThreadInfoUpdateEvent
                ) {
                    listener.onThreadInfoUpdated(channel, threadInfoUpdateEvent)
                }
            })
    }

    override fun unregister() {
        super.unregister()
        Logger.debug("unregister")
        manager.removeHandler(true, collectionHandlerId)
    }


    /**
     * A returned channel that is not a GroupChannel makes the cast throw ClassCastException.
     */
    override fun fetchChannelFromApi(fetchFromCache: Boolean): GroupChannel {
        return manager.getChannel(
            ChannelType.GROUP, true, groupChannel.url, false,
            fetchFromCache
        ) as GroupChannel
    }

    /**
     * The base change-log request runs first. The poll request then reads the token and cached
     * messages through the TokenDataSource below and handles its result in the trailing callback.
     */
    override fun requestChangeLogs2() {
        super.requestChangeLogs2()
        localCache.requestPollChangeLogs(object : TokenDataSource {
            override fun getToken(): String? = pollToken

            // Returns the smallest poll updatedAt among cached messages. For example, polls
            // updated at 300 and 120 plus a message without a poll give 120. It returns null when
            // no cached message has a poll.
            override fun getExpiry(): Long? {
                    // 해당 메시지의 poll의 UpdatedAt을 가져옴
                    val updatedAtList = messageCache.toList()
                        .map { message ->
                            val poll = message.poll
                            poll?.getUpdatedAt()
                        }
                        .filterNotNull()

                    val minPollUpdatedAt = updatedAtList.minOrNull()
                    if (minPollUpdatedAt == null) {
                        return null
                    }
                    Logger.debug("minPollUpdatedAt=$minPollUpdatedAt")
                    return minPollUpdatedAt
                }

            // This goes through the setter, so the stored cache entry is cleared too.
            override fun clear() {
                pollToken = null
            }
        }) { result ->
            when (result) {
                is SendResult.StringSyncToken -> {
                    // The setter persists the new token to the channel cache before the polls are
                    // applied.
                    pollToken = result.value.token
                    val itr: Iterable<Poll> = result.value.updatedPolls

                    // Keeps only cached messages whose applyPoll returned true. For example, of
                    // three polls, with one for an uncached message and one rejected by applyPoll,
                    // one message is notified.
                    val update =
                        itr.map { poll ->
                            var message: BaseMessage? = messageCache.findMessageById(poll.messageId)
                            if (message == null || !message.applyPoll(poll)) {
                                message = null
                            }
                            message
                        }
                            .filterNotNull()

                    notifyMessagesUpdated(CollectionEventSource.POLL_CHANGELOG, update)
                }
                is SendResult.FailureResult -> {
                }
            }
        }
    }

    companion object


    /**
     * Ignores events for other channels or before initialization; otherwise the lookup and update
     * run as a task on taskQueue. Only UserMessage polls change, and a notification is sent only
     * when applyUpdateEvent returns true, so a message without a poll yields nothing.
     */
    private fun handlePollUpdate(channel: GroupChannel, event: PollUpdateEvent) {
        if (!belongsToChannel(channel.url) || !isInitialized()) {
            return
        }
        ExecutorUtils.execute(taskQueue) {
            val message: BaseMessage? = messageCache.findMessageById(event.getMessageId())
            message?.let {
                if (message is UserMessage) {
                    if (message.poll?.applyUpdateEvent(event) == true) {
                        onMessagesUpdated(
                            CollectionEventSource.EVENT_POLL_UPDATED,
                            channel,
                            listOf<BaseMessage>(message)
                        )
                    }
                }
            }
        }
    }

    /**
     * Follows the same checks and flow as handlePollUpdate, but applies the event through
     * applyVoteEvent and reports it as EVENT_POLL_VOTED.
     */
    private fun handlePollVote(channel: GroupChannel, event: PollVoteEvent) {
        if (!belongsToChannel(channel.url) || !isInitialized()) {
            return
        }


        ExecutorUtils.execute(taskQueue) {
            messageCache.findMessageById(event.getMessageId())?.let {
                var message: BaseMessage? = it

                if (message is UserMessage) {
                    if (message.poll?.applyVoteEvent(event) == true) {
                        onMessagesUpdated(
                            CollectionEventSource.EVENT_POLL_VOTED,
                            channel,
                            listOf<BaseMessage>(message)
                        )
                    }
                }
            }
        }
    }


}
