/*
 * Turns incoming server commands into channel cache updates and handler callbacks for one session.
 * onEvent is the single entry point. For message-bearing commands it first resolves the channel
 * from the cache or from the server, then dispatches by command type to a handle method. Each
 * handle method changes the channel object, stores it through upsertChannel or the cache manager,
 * and notifies the public handler queues and the internal handler registries through the broadcast
 * helpers. The collections list is shared state, and every access to it holds its own lock.
 * cacheLoaded lets startLocalCachingJobs load the local database only once until memory is
 * cleared, while stopLocalCachingJobs and destroy stop sync and release resources.
 */
package app.channel.sync

import android.content.Context
import appsettings.GetAppSettingsRequest
import broadcast.Broadcaster
import channel.cache.ChannelCacheManager
import channel.cache.ChannelUpsertType
import channel.cache.CacheClearType as ClearCache
import channel.cache.ChannelDatabase
import channel.cache.UserCacheParams
import app.groupchannel.BaseChannel
import channel.CachePurgeRange
import app.groupchannel.ChannelType
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.groupchannel.HiddenState
import app.groupchannel.OpenChannel
import app.groupchannel.ReadStatus
import com.sendbird.android.channel.Role
import app.groupchannel.eitherGroupOrFeed
import app.groupchannel.applyUpdatedMessage
import app.groupchannel.purgeCachedMessages
import app.groupchannel.removeMessageFromReadReceipts
import message.collection.BaseCollection
import message.collection.GroupChannelCollectionHandler as MessageCollection
import message.collection.GroupChannelCollectionHandler as MessageCollectionImpl
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.user.Member
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User
import app.command.ApiRequest
import app.command.Command
import events.ConnectionEvent
import config.AppConfigPage
import events.ConnectedEvent as Connected
import events.DisconnectedEvent as Disconnected
import events.LogoutEvent as Logout
import events.ReconnectEvent as ReconnectFailed
import events.ReconnectingEvent as Reconnecting
import app.chat2.SendbirdChat as SdkCallbacks
import app.db.DatabaseCallback as CacheInitHandler
import broadcast.Broadcaster as DefaultBroadcaster
import chat.commands.ReceivedSyncEventCommand as ChannelEventCommand
import chat.commands.ReceivedDeleteMessageCommand as DeletedMessageCommand
import chat.commands.ReceivedDeliveryReceiptCommand as DeliveryCommand
import chat.commands.ChannelMemberCountCommand as MemberCountCommand
import chat.commands.ReceivedMessageCommand as NewMessageCommand
import chat.commands.PollEventCommand as PollUpdateCommand
import chat.commands.VoteCommand as PollVoteCommand
import chat.commands.ReceivedReplyCountCommand as ReactionCommand
import chat.commands.ReceivedReadReceiptCommand as ReadCommand
import chat.commands.ReceivedThreadInfoCommand as ThreadInfoCommand
import chat.commands.ReceivedUpdateMessageCommand as UpdatedMessageCommand
import chat.channel.GroupChannelParams as GetFeedChannelRequest
import app.chat.GroupChannelParams as GetGroupChannelRequest
import app.chat.listeners.BaseChannelHandler
import app.chat.listeners.GroupChannelHandler as FeedChannelHandler
import app.chat.listeners.OpenChannelHandler as GroupChannelHandler
import app.channel.sync.ChannelBroadcaster as InternalChannelHandler
import app.channel.sync.ChainedGroupChannelHandler as InternalGroupChannelHandler
import app.channel.sync.ChainedChannelHandler as InternalFeedChannelHandler
import commands.ReceiveSBCommand as ReceivedCommand
import commands.UserEventCommand
import app.sendbird.util.ExecutorFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import dispatch.CommandHandler as CommandListener
import logging.Logger2 as Logger
import membership.MemberState
import membership.MuteOrBanType as RestrictionType
import membership.toUser
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.MessageStatus
import app.net.config.NetworkClient
import openapi.GetOpenChannelRequest
import params.MessageCollectionCreateParams
import poll.Poll
import poll.PollVoteEvent
import app.session2.SessionState
import cache.ChannelCache as KeyValueStore
import cache.ChannelCache as LocalFileStore
import app.messagesync.CachingJobs as MessageSyncManager
import app.messagesync.MessageSyncManagerImpl
import app.messagesync.AutoResender as MessageSyncRetrier
import user.UserEventCategory
import utils.NamedExecutors
import timer.PeriodicTask as RepeatingTimer
import app.sendbird.util.ApiResult as Response
import app.util.SendResult
import chat.util.getLongOrNull
import app.sendbird.util.getStringOrDefault
import chat.util.getStringOrNull
import utils.runOnNewThread
import utils.submitIfEnabled
import utils.toJsonObjectOrNull
import utils.toMessagePurgeOffset

/**
 * Receives commands through CommandListener.onEvent. db is used only when channelCache is first
 * touched, where it is handed to ChannelCacheManager.create.
 */
class ChannelEventProcessor internal constructor(
    internal val context: SessionState,
    private val requestQueue: NetworkClient,
    db: ChannelDatabase,
    private val statsCollectorManager: StatManager
) : CommandListener {
    /**
     * Holds the repeating typing-status timer. It is null until the first Connected event,
     * replaced on every later Connected event, cancelled on Logout, and cancelled and cleared in
     * destroy.
     */
    private var syncTask: RepeatingTimer? = null
    /**
     * Built on first access. The cache manager gets this processor plus broadcastInternal as its
     * notifier, so changes that start inside the cache reach only the internal registries, never
     * the public handler queues.
     */
    internal val channelCache: ChannelCacheManager by lazy {
        ChannelCacheManager.create(context, requestQueue, this, db, statsCollectorManager) { block -> broadcastInternal(block) }
    }
    /**
     * The retrier is attached only if context.isUseCaching is true when this is first read. A
     * later change to that flag does not affect an instance that already exists.
     */
    val cachingJobs: MessageSyncManager by lazy {
        MessageSyncManagerImpl(context, this, if (context.isUseCaching) MessageSyncRetrier(this) else null)
    }
    /**
     * Returns the same lazily built channelSetup instance that getChannelSetup returns and that
     * poll parsing uses.
     */
    internal val syncManager: app.vote.ChannelSetup get() = channelSetup
    /**
     * Single-thread executor. destroy shuts it down with shutdownNow.
     */
    private val globalCacheExecutor: ExecutorService = NamedExecutors.newSingleThreadExecutor("cm-gcw")
    /**
     * Runs database writes of users and the pruning of cached users when a collection goes away.
     * shutdownNow in destroy drops queued writes that have not started.
     */
    private val userWriteExecutor: ExecutorService = NamedExecutors.newBackgroundExecutor("cm-uw")
    // Runs the fetches a channel starts itself (OpenChannel.loadChannel).
    val executor: ExecutorService = ExecutorFactory.createCachedExecutor("cm-ce")
    /**
     * These queues, created with true, hold handlers registered through addHandler;
     * removeHandler(false) clears a key from the open, group and feed queues.
     */
    private val openChannelQueue: Broadcaster<BaseChannelHandler> = DefaultBroadcaster(true)
    private val groupChannelQueue: Broadcaster<GroupChannelHandler> = DefaultBroadcaster(true)
    private val feedChannelQueue: Broadcaster<FeedChannelHandler> = DefaultBroadcaster(true)
    private val userQueue: Broadcaster<BaseChannelHandler> = DefaultBroadcaster(true)
    /**
     * The internal registries, created with false, are filled by addBroadcastHandler.
     * generalHandlers is reached only by broadcastInternal, while the group and feed registries
     * also receive every public broadcast.
     */
    private val generalHandlers: Broadcaster<InternalChannelHandler> = DefaultBroadcaster(false)
    private val groupChannelHandlers: Broadcaster<InternalGroupChannelHandler> = DefaultBroadcaster(false)
    private val feedChannelHandlers: Broadcaster<InternalFeedChannelHandler> = DefaultBroadcaster(false)
    /**
     * Becomes true after the local database has been loaded into memory. It is reset only when the
     * memory cache is cleared, so the next start reloads.
     */
    private val cacheLoaded = AtomicBoolean(false)
    /**
     * Live message collections. Every read and write happens inside synchronized(collections),
     * including the user-id computation in removeUsersOfCollection.
     */
    private val collections: MutableList<BaseCollection> = mutableListOf()

    /**
     * Only a ReceivedCommand whose isMessageCommand is true gets a channel resolved. Every other
     * command reaches its handler with a null channel and cacheExisted false, and those handlers
     * rely on their own data or on the cache instead.
     */
    override fun onEvent(command: Command, completionHandler: () -> Unit) {
        // allowCache is true, so a clean cached channel comes back without network use. A dirty or
        // missing one is fetched with a blocking request on the calling thread.
        val (channel, cacheExisted) = if (command is ReceivedCommand && command.isMessageCommand) {
            val channelUrl = command.json.getStringOrDefault("channel_url", "")
            // This is read before getChannel runs, because a successful fetch stores the channel
            // through parseChannel and would make the check true. Handlers use the flag to know
            // whether per-user state must be applied step by step or already arrived with a fresh
            // server copy.
            val cacheExisted = channelCache.hasChannel(channelUrl)
            val channelType = ChannelType.fromValue(command.json.getStringOrDefault("channel_type", ""))
            try {
                getChannel(channelType, true, channelUrl, true) to cacheExisted
            } catch (e: SendbirdException) {
                Logger.logException(e)
                null to false
            }
        } else {
            null to false
        }

        Logger.dev("onEvent(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")

        // Command types not listed here are not handled, but they still reach completionHandler.
        when (command) {
            is ConnectionEvent -> handleSystemEvent(command)
            is ReactionCommand -> handleReactionCommand(command, channel)
            is ReadCommand -> when {
                // Read and unread marks arrive on the same command type. isUnread chooses the
                // path, and each path updates read timestamps differently.
                command.isUnread() -> handleReceivedUnreadCommand(command, channel, cacheExisted)
                else -> handleReceivedReadCommand(command, channel, cacheExisted)
            }
            is DeliveryCommand -> handleDeliveryEventCommand(command, channel, cacheExisted)
            is ThreadInfoCommand -> handleThreadInfo(command, channel)
            is ChannelEventCommand -> {
                // Without a resolved channel, only a deletion is acted on. Every other channel
                // event is dropped there.
                if (channel == null) {
                    handleChannelEventCommandIfChannelNotExist(command.channel)
                } else {
                    handleChannelEvent(command, channel, cacheExisted)
                }
            }
            is NewMessageCommand -> handleNewMessage(command, channel, cacheExisted)
            is UpdatedMessageCommand -> handleUpdatedMessage(command, channel, cacheExisted)
            is DeletedMessageCommand -> handleDeletedMessage(command, channel)
            is MemberCountCommand -> handleMemberCountUpdated(command)
            is PollUpdateCommand -> handlePollUpdateEvent(command, channel)
            is PollVoteCommand -> handlePollVoteEvent(command, channel)
            is UserEventCommand -> handleUserEvent(command)
        }

        // Called after the handler returns. Work the handler queued on userWriteExecutor, such as
        // user database writes, may still be running.
        completionHandler()
    }

    /**
     * Reaches the internal group and feed registries first, then the public group, open and feed
     * queues. Passing false skips only the public feed queue, so internal feed handlers still
     * receive the call; reaction, thread, ban, mute, metadata, freeze and operator events use
     * false.
     */
    fun broadcast(includeFeedHandlers: Boolean = true, block: (BaseChannelHandler) -> Unit) {
        groupChannelHandlers.broadcast(block)
        feedChannelHandlers.broadcast(block)
        groupChannelQueue.broadcast(block)
        openChannelQueue.broadcast(block)
        if (includeFeedHandlers) {
            feedChannelQueue.broadcast(block)
        }
    }

    /**
     * Feed-only fan-out: internal feed registry first, then the public feed queue.
     */
    fun broadcastFeedChannel(block: (FeedChannelHandler) -> Unit) {
        feedChannelHandlers.broadcast(block)
        feedChannelQueue.broadcast(block)
    }

    /**
     * Reaches only the internal feed registry; markAsRead uses it for read receipts.
     */
    internal fun broadcastInternalFeed(block: (InternalFeedChannelHandler) -> Unit) {
        feedChannelHandlers.broadcast(block)
    }

    /**
     * This is the notifier handed to channelCache. It never reaches the public queues.
     */
    fun broadcastInternal(block: (InternalChannelHandler) -> Unit) {
        groupChannelHandlers.broadcast(block)
        feedChannelHandlers.broadcast(block)
        generalHandlers.broadcast(block)
    }

    /**
     * Reaches the internal group registry and the public group queue only. Open and feed handlers
     * are not called.
     */
    private fun broadcastGroupChannel(block: (GroupChannelHandler) -> Unit) {
        groupChannelHandlers.broadcast(block)
        groupChannelQueue.broadcast(block)
    }

    /**
     * Reaches only the public open-channel queue.
     */
    private fun broadcastOpenChannel(block: (BaseChannelHandler) -> Unit) {
        openChannelQueue.broadcast(block)
    }

    /**
     * Only MessageCollectionImpl instances keep a user cache worth pruning, so other collection
     * types are ignored. The prune runs later on userWriteExecutor, after removeCollection has
     * already taken the collection out of the list.
     */
    private fun removeUserCache(collection: BaseCollection) {
        Logger.dev("removeUserCache. collections: ${collection.debugName()}")
        if (collection is MessageCollectionImpl) {
            userWriteExecutor.submitIfEnabled {
                removeUsersOfCollection(collection)
            }
        }
    }

    /**
     * The memory cache is updated right away, so callbacks broadcast right after this call can
     * find the users. The database write is queued on userWriteExecutor. ts is stored with every
     * user of the batch.
     */
    fun upsertUsers(users: List<User>, ts: Long) {
        val userCacheParamsList = users.map { user -> UserCacheParams(user, ts) }
        channelCache.updateUsers(userCacheParamsList, ChannelUpsertType.MEMORY)
        userWriteExecutor.submitIfEnabled {
            cacheUsers(userCacheParamsList)
        }
    }

    /**
     * Reads only the message_purge_offset entry. A missing entry, or one that does not convert to
     * a JSON object, leaves the purge offsets unchanged.
     */
    private fun processConfigs(configs: Map<String, JsonElement>) {
        Logger.dev("processConfigs() configs = [$configs]")
        val msgPurge = configs["message_purge_offset"]
        msgPurge?.let {
            val purgeMap = it.toJsonObjectOrNull()
            purgeMap?.let {
                channelCache.updateMessageOffset2(purgeMap.toMessagePurgeOffset())
            }
        }
    }

    /**
     * If the channel was already cached and the category's useWithoutCache is true, the cached
     * copy is not trusted: the channel is fetched again with allowCache false and event dispatch
     * suppressed. If the channel was not cached, the copy from onEvent was just fetched, so it is
     * used as is.
     */
    private fun handleChannelEvent(command: ChannelEventCommand, channel: BaseChannel, cacheExisted: Boolean) {
        with(command.channel) {
            Logger.dev("handleChannelEvent(command: $command, category: ${category()}, channel: ${channel.toDebugString()})")

            val channelToUse = if (cacheExisted && category().useWithoutCache()) {
                try {
                    getChannel(
                        channel.channelType,
                        true,
                        channel.url,
                        false,
                        doesNotDispatchEvents = category().useWithoutCache()
                    )
                } catch (e: SendbirdException) {
                    // This return leaves handleChannelEvent itself, so a failed fetch drops the
                    // event with no state change and no callback.
                    return
                }
            } else {
                channel
            }

            // Categories not listed here, including a deletion of a channel that still resolved,
            // get no handling.
            when (category()) {
                ChannelEventCategory.CHANNEL_INVITE -> handleInviteEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_DECLINE_INVITE -> handleDeclineInviteEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_JOIN -> handleJoinEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_LEAVE -> handleLeaveEvent(this, channelToUse)
                ChannelEventCategory.TYPING_START, ChannelEventCategory.TYPING_END -> handleTypingEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_ENTER, ChannelEventCategory.CHANNEL_EXIT -> handleEnterExitEvent(this, channelToUse)
                ChannelEventCategory.USER_CHANNEL_MUTE, ChannelEventCategory.USER_CHANNEL_UNMUTE -> handleMuteEvent(this, channelToUse)
                ChannelEventCategory.USER_CHANNEL_BAN, ChannelEventCategory.USER_CHANNEL_UNBAN -> handleBanEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_FREEZE, ChannelEventCategory.CHANNEL_UNFREEZE -> handleFreezeEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_PROP_CHANGED -> handleChannelPropChanged(this, channelToUse)
                ChannelEventCategory.CHANNEL_META_DATA_CHANGED -> handleMetaDataEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_META_COUNTERS_CHANGED -> handleMetaCountersEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_PINNED_MESSAGE_UPDATED -> handlePinMessageUpdatedEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_HIDDEN -> handleHiddenEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_UNHIDDEN -> handleUnhiddenEvent(this, channelToUse)
                ChannelEventCategory.CHANNEL_OPERATOR_CHANGED -> handleOperatorChanged(this, channelToUse)
                else -> {}
            }
        }
    }

    /**
     * Connected restarts the typing timer and disposes collections created for a different user
     * id. A processor reused after logging in as another user therefore keeps no collections of
     * the previous user.
     */
    private fun handleSystemEvent(command: ConnectionEvent) {
        when (command) {
            is Connected -> {
                startSyncTask()
                disposeCollectionsOfOtherUsers()
            }
            is Logout -> syncTask?.cancel()
            // The remaining connection states need no channel work.
            is Reconnecting, is ReconnectFailed -> {}
            is Disconnected -> {}
        }
    }

    /**
     * With no channel object, only deletion matters. Open channels are also dropped from the
     * OpenChannel cache, then the channel cache entry is deleted and every registry gets the url.
     */
    private fun handleChannelEventCommandIfChannelNotExist(event: ChannelEvent) {
        Logger.dev("handleChannelEventCommandIfChannelNotExist(event: $event)")
        if (event.category() != ChannelEventCategory.CHANNEL_DELETED) return
        if (event.isOpenChannel()) {
            OpenChannel.removeFromCache(event.channelUrl())
        }
        channelCache.deleteChannel(event.channelUrl())
        broadcast {
            it.onChannelDeleted(event.channelUrl())
        }
    }

    /**
     * When a group or feed channel stops counting unread mentions, its mention count is zeroed and
     * stored. onChannelChanged is broadcast for every channel type, including when nothing was
     * stored.
     */
    private fun handleChannelPropChanged(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleChannelPropChanged(event: $event, channel: ${channel.toDebugString()})")
        eitherGroupOrFeed(channel) { groupChannel ->
            if (!groupChannel.countsUnreadMentions()) {
                groupChannel.setUnreadMentionCount(0)
                upsertChannel(channel)
            }
        }

        broadcast { it.onChannelChanged(channel) }
    }

    /**
     * Open channels are ignored, and an event without an invitee is dropped. The inviter may be
     * null: listOfNotNull leaves it out of the user upsert, but it is still passed to the
     * callback. Only GroupChannel handlers are notified, so a feed channel is updated and stored
     * silently.
     */
    private fun handleDeclineInviteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleDeclineInviteEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is OpenChannel) return

        val inviter = event.inviter()
        val invitee = event.invitee() ?: return

        upsertUsers(listOfNotNull(invitee, inviter), event.timestamp())

        // Super channels do not keep a member list, so their counts come from the event data.
        // Other channels remove the invitee locally and recount.
        eitherGroupOrFeed(channel) { groupChannel ->
            if (groupChannel.isSuper) {
                event.data()?.let { groupChannel.updateMemberCountFromJson(it, event.timestamp()) }
            } else {
                groupChannel.removeMember(invitee)
                groupChannel.refreshMemberCounts()
            }
            upsertChannel(channel)
        }

        if (channel is GroupChannel) {
            broadcastGroupChannel {
                it.onUserDeclinedInvitation(channel, inviter, invitee)
            }
        }
    }

    /**
     * Events without a channel or a message id are ignored. Read receipts are adjusted from the
     * command before the message is deleted from the cache.
     */
    private fun handleDeletedMessage(command: DeletedMessageCommand, channel: BaseChannel?) {
        Logger.dev("handleDeletedMessage(command: $command, channel: ${channel?.toDebugString()})")
        if (channel == null) return

        val messageId = command.messageId ?: return

        eitherGroupOrFeed(channel) { groupChannel ->
            groupChannel.removeMessageFromReadReceipts(command)
        }

        channelCache.deleteAllByIds(channel.url, listOf(messageId))

        broadcast {
            it.onMessageDeleted(channel, messageId)
        }
    }

    /**
     * Only group channels are handled. Per-user delivered timestamps are applied only when the
     * channel was cached before; a freshly fetched channel already carries them. The channel is
     * stored whenever the map has entries.
     */
    private fun handleDeliveryEventCommand(command: DeliveryCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleDeliveryEventCommand(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")
        if (channel !is GroupChannel) return

        if (cacheExisted) {
            command.updatedMap.forEach { (userId, timestamp) ->
                channel.updateDeliveredTimestamp(userId, timestamp)
            }
        }

        if (command.updatedMap.isNotEmpty()) {
            upsertChannel(channel)
        }

        // No callback is sent when the current user is the only entry. For example, {me:100} stays
        // silent, while {me:100, bob:90} and {bob:90} notify. An empty map still notifies, and no
        // current user means no callback.
        context.currentUser?.let { currentUser ->
            if (!command.updatedMap.containsKey(currentUser.userId)
                || command.updatedMap.size > 1) {
                broadcastGroupChannel {
                    it.onDeliveryStatusUpdated(channel)
                }
            }
        }
    }

    /**
     * A command the factory cannot turn into a message is dropped. When the current user sent the
     * message, the cached current-user object takes the sender's properties.
     */
    private fun handleNewMessage(command: NewMessageCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleNewMessage(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")
        channel ?: return

        val message = MessageFactory.createFromCommand(context, this, command) ?: return
        val me = context.currentUser

        if (BaseMessage.isSentBy(message, me)) {
            val sender = message.sender
            if (sender != null && me != null) {
                me.updateProperties(sender)
            }
        }

        if (channel is GroupChannel || channel is FeedChannel) {
            // The channel is stored and onChannelChanged sent only when updateLastMessage reports
            // a change. A null result from eitherGroupOrFeed counts as no change, while
            // onMessageReceived is always sent.
            val shouldNotify = eitherGroupOrFeed(channel) { groupChannel ->
                val updated = groupChannel.updateLastMessage(message, cacheExisted)
                if (updated) {
                    upsertChannel(channel)
                }
                updated
            } ?: false

            broadcast {
                it.onMessageReceived(channel, message)
            }

            if (shouldNotify) {
                broadcast {
                    it.onChannelChanged(channel)
                }
            }

            // Mentions are broadcast whoever the sender is. handleUpdatedMessage, by contrast,
            // leaves out the current user's own messages.
            if (message.hasMention()) {
                broadcast {
                    it.onMentionReceived(channel, message)
                }
            }
        } else if (channel is OpenChannel) {
            // An open channel's message reaches handlers only if the channel is in the OpenChannel
            // cache, but mention callbacks below do not depend on that check.
            if (OpenChannel.isCached(channel.url)) {
                broadcast {
                    it.onMessageReceived(channel, message)
                }
            }

            if (message.hasMention()) {
                broadcast {
                    it.onMentionReceived(channel, message)
                }
            }
        }
    }

    /**
     * The pinned-message check runs before the type split, so it covers both group and open
     * channels and stores the channel by itself.
     */
    private fun handleUpdatedMessage(command: UpdatedMessageCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleUpdatedMessage(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")
        if (channel == null) return

        val message = MessageFactory.createFromCommand(context, this, command) ?: return
        val me = context.currentUser
        val isSentByMe = BaseMessage.isSentBy(message, me)

        if (isSentByMe) {
            val sender = message.sender
            if (sender != null && me != null) {
                me.updateProperties(sender)
            }
        }

        val isPinnedMessageUpdated = updatePinnedMessageIfNeeded(channel, message)
        if (channel is GroupChannel || channel is FeedChannel) {
            // onChannelChanged follows when the last-message state changed or the pinned copy was
            // replaced. A mention callback is sent only for a mentioning message from someone
            // other than the current user.
            val (shouldUpdate, shouldNotifyMention) = eitherGroupOrFeed(channel) { groupChannel ->
                val channelUpdated = groupChannel.applyUpdatedMessage(command, message, cacheExisted)
                if (channelUpdated) {
                    upsertChannel(channel)
                }
                channelUpdated to (!isSentByMe && message.hasMention())
            } ?: (false to false)

            broadcast {
                it.onMessageUpdated(channel, message)
            }

            if (shouldUpdate || isPinnedMessageUpdated) {
                broadcast {
                    it.onChannelChanged(channel)
                }
            }

            if (shouldNotifyMention) {
                broadcast {
                    it.onMentionReceived(channel, message)
                }
            }

            if (isPinnedMessageUpdated) {
                broadcastGroupChannel {
                    it.onPinnedMessageUpdated(channel)
                }
            }
        } else if (channel is OpenChannel) {
            // onMessageUpdated reaches every registry, but the channel-changed and pinned
            // callbacks for an open channel go only to the open-channel queue.
            broadcast {
                it.onMessageUpdated(channel, message)
            }
            if (isPinnedMessageUpdated) {
                broadcastOpenChannel {
                    it.onChannelChanged(channel)
                }
            }
            if (isPinnedMessageUpdated) {
                broadcastOpenChannel {
                    it.onPinnedMessageUpdated(channel)
                }
            }
        }
    }

    // An updated copy of the channel's pinned message replaces the pinned one, unless the pinned
    // copy is newer. Feed channels have no pinned message.
    private fun updatePinnedMessageIfNeeded(channel: BaseChannel, message: BaseMessage): Boolean {
        if (channel is FeedChannel) return false
        val pinnedMessage = channel.pinnedMessage ?: return false
        // The pinned copy is kept only when it is strictly newer. For example, a pinned copy with
        // updatedAt 200 is replaced by an update at 200 but kept against one at 150.
        if (pinnedMessage.messageId != message.messageId || pinnedMessage.updatedAt > message.updatedAt) return false
        channel.pinnedMessage = message
        upsertChannel(channel)
        return true
    }

    /**
     * Feed channels are ignored, and this return leaves the whole method. Cached messages are
     * updated only when the channel supports a message cache, while the callback is sent either
     * way.
     */
    private fun handleReactionCommand(command: ReactionCommand, channel: BaseChannel?) {
        Logger.dev("handleReactionCommand(command: $command, channel: ${channel?.toDebugString()})")
        channel?.let {
            if (channel is FeedChannel) return

            if (channel.isMessageCacheSupported()) {
                channelCache.updateReaction(channel.url, command.replyCountUpdate)
            }

            broadcast(false) {
                it.onReactionUpdated(channel, command.replyCountUpdate)
            }
        }
    }

    /**
     * Same rules as reactions: feed channels are ignored, the cache is touched only when
     * supported, and the public feed queue is skipped.
     */
    private fun handleThreadInfo(command: ThreadInfoCommand, channel: BaseChannel?) {
        Logger.dev("handleReceivedThreadInfoCommand(command: $command, channel: ${channel?.toDebugString()})")
        if (channel == null || channel is FeedChannel) return

        if (channel.isMessageCacheSupported()) {
            channelCache.updateThreadInfo(channel.url, command.threadInfoUpdateEvent)
        }

        broadcast(false) {
            it.onThreadInfoUpdated(channel, command.threadInfoUpdateEvent)
        }
    }

    /**
     * Open channels and unparsable read statuses are ignored. For a channel cached earlier,
     * updateReadTimestamp decides whether anything changed. For one fetched just now, only the
     * current user's own read counts as a change, since the fetched copy already has the others.
     */
    private fun handleReceivedReadCommand(command: ReadCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleReceivedReadCommand(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")
        if (channel == null || channel is OpenChannel) return
        val readStatus = ReadStatus.fromJson(context, command.json) ?: return
        val isMe = readStatus.reader.userId == context.currentUser?.userId

        var readStatusChanged = false
        val isUpdated = eitherGroupOrFeed(channel) { groupChannel ->
            val updated = if (cacheExisted) {
                groupChannel.updateReadTimestamp(readStatus.reader.userId, readStatus.timestamp, false)
            } else {
                isMe
            }
            if (updated) {
                readStatusChanged = true
            }
            updated
        } ?: false

        if (isUpdated) {
            upsertChannel(channel)
        }

        // A read-status callback goes only to the handlers of the matching type, and only for
        // other readers. For example, my own read on an uncached channel stores the channel and
        // sends onChannelChanged without a read-status callback.
        if (!isMe && readStatusChanged) {
            if (channel is GroupChannel) {
                broadcastGroupChannel {
                    it.onReadStatusUpdated(channel)
                }
            } else if (channel is FeedChannel) {
                broadcastFeedChannel {
                    it.onGroupEvent(channel)
                }
            }
        }

        if (isUpdated) {
            broadcast {
                it.onChannelChanged(channel)
            }
        }
    }

    /**
     * Only group channels are handled, so feed channels are ignored here even though the read path
     * handles them. updateReadTimestamp receives true here where the read path passes false; every
     * callback depends on isUpdated.
     */
    private fun handleReceivedUnreadCommand(command: ReadCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleReceivedUnreadCommand(command: $command, channel: ${channel?.toDebugString()}, cacheExisted: $cacheExisted)")
        if (channel !is GroupChannel) return
        val unreadStatus = ReadStatus.fromJson(context, command.json) ?: return
        val isMe = unreadStatus.reader.userId == context.currentUser?.userId

        val isUpdated = if (cacheExisted) {
            channel.updateReadTimestamp(unreadStatus.reader.userId, unreadStatus.timestamp, true)
        } else {
            isMe
        }

        if (isUpdated) {
            upsertChannel(channel)

            if (!isMe) {
                broadcastGroupChannel {
                    it.onReadStatusUpdated(channel)
                }
            }

            broadcast { it.onChannelChanged(channel) }
        }
    }

    /**
     * Only open channels with user data are handled. The participant count changes only when the
     * event carries one, yet the count callback is sent either way. The channel is not stored
     * through upsertChannel.
     */
    private fun handleEnterExitEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleEnterExitEvent(event: $event, channel: ${channel.toDebugString()}) participantCount: ${event.participantCount()}")
        if (channel !is OpenChannel) return
        event.data()?.let { userJson ->
            val user = User(context, userJson)
            upsertUsers(listOf(user), event.timestamp())
            event.participantCount()?.let { channel.participantCount = it.toInt() }

            if (event.category() == ChannelEventCategory.CHANNEL_ENTER) {
                broadcastOpenChannel { it.onUserEntered(channel, user) }
            } else {
                broadcastOpenChannel { it.onUserExited(channel, user) }
            }
            broadcastOpenChannel {
                it.onChannelParticipantCountChanged(listOf(channel))
            }
        }
    }

    /**
     * The member count of a super GroupChannel comes from event data. For non-super group and feed
     * channels, each invitee is added and counts recalculated.
     */
    private fun handleInviteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleInviteEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is OpenChannel) return
        if (channel is GroupChannel && channel.isSuper) {
            event.data()?.let { channel.updateMemberCountFromJson(it, event.timestamp()) }
        }
        val inviter = event.inviter()
        val invitees = mutableListOf<Member>()
        // Every invitee is collected for group and feed channels, even super ones where nothing is
        // added, so the callback always lists all invitees.
        event.invitees().forEach { member ->
            eitherGroupOrFeed(channel) { groupChannel ->
                if (!groupChannel.isSuper) {
                    groupChannel.addMember(member, event.timestamp())
                    groupChannel.refreshMemberCounts()
                }
                member
            }?.let { invitees.add(it) }
        }
        upsertUsers(listOfNotNull(inviter) + invitees, event.timestamp())
        if (channel is GroupChannel) {
            event.isPublic()
                ?.let { channel.setPublic(it) }
            event.isDistinct()
                ?.let { channel.setDistinct(it) }
        }
        // Group and feed channels are both stored, but only GroupChannel handlers hear about the
        // invitation.
        upsertChannel(channel)
        if (channel is GroupChannel) {
            broadcastGroupChannel {
                it.onUserReceivedInvitation(channel, inviter, invitees)
            }
        }
    }

    /**
     * Only group channels with at least one joined member are handled. Non-super channels add each
     * member and recount; super channels take counts from event data. If the current user is among
     * the joined members, the state becomes JOINED.
     */
    private fun handleJoinEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleJoinEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel !is GroupChannel) return
        val users = event.joinedMembers()
        if (users.isEmpty()) return

        if (channel.isSuper) {
            event.data()?.let { channel.updateMemberCountFromJson(it, event.timestamp()) }
        }

        event.isPublic()
            ?.let {
                channel.setPublic(it)
            }
        event.isDistinct()
            ?.let {
                channel.setDistinct(it)
            }
        users.forEach {
            if (!channel.isSuper) {
                channel.addMember(it, event.timestamp())
                channel.refreshMemberCounts()
            }

            if (context.currentUser?.userId == it.userId) {
                channel.setMyMemberState(MemberState.JOINED)
            }
        }

        // Users and the channel are stored before any callback, so handlers reading the cache see
        // the new membership. Each handler gets one onUserJoined per member.
        upsertUsers(users, event.timestamp())
        upsertChannel(channel)
        broadcastGroupChannel { handler ->
            users.forEach { member -> handler.onUserJoined(channel, member) }
        }
        if (channel.notifiesMemberCount()) {
            broadcastGroupChannel {
                it.onChannelMemberCountChanged(listOf(channel))
            }
        }
    }

    /**
     * Only group channels with user data are handled. A channel object in the event replaces the
     * local member bookkeeping; without one, super channels use event counts and others remove the
     * member.
     */
    private fun handleLeaveEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleLeaveEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel !is GroupChannel) return
        val userObject = event.data() ?: return
        val user = Member(context, userObject)
        upsertUsers(listOf(user), event.timestamp())
        val channelObject = event.channelObject()
        if (channelObject != null) {
            channel.applyChannelObject(channelObject)
        } else {
            if (channel.isSuper) {
                channel.updateMemberCountFromJson(userObject, event.timestamp())
            } else {
                channel.removeMember(user)
                channel.refreshMemberCounts()
            }
        }
        event.isPublic()?.let { channel.setPublic(it) }
        event.isDistinct()?.let { channel.setDistinct(it) }
        // When the current user leaves, the unread counts and the invite and join times are reset.
        // If left state is tracked, the state becomes LEFT and the channel stays cached only when
        // keepsLeftChannelsInCache is true; otherwise the state becomes NONE and the channel is
        // deleted.
        if (context.currentUser?.userId == user.userId) {
            channel.setUnreadMessageCount(0)
            channel.setUnreadMentionCount(0)
            channel.setInvitedAt(0L)
            channel.setJoinedAt(0L)
            if (context.tracksLeftMemberState()) {
                channel.setMyMemberState(MemberState.LEFT)
                if (!context.keepsLeftChannelsInCache()) {
                    channelCache.deleteChannel(channel.url, channel.isExclusive)
                } else {
                    upsertChannel(channel)
                }
            } else {
                channel.setMyMemberState(MemberState.NONE)
                channelCache.deleteChannel(channel.url, channel.isExclusive)
            }
        } else {
            upsertChannel(channel)
        }
        // A leaving user stops typing. onTypingStatusUpdated is sent only if that user was marked
        // as typing, after the leave and count callbacks.
        val typingStatusChanged = channel.updateTypingStatus(user, false)
        broadcastGroupChannel {
            it.onUserLeft(channel, user)
        }
        if (channel.notifiesMemberCount()) {
            broadcastGroupChannel {
                it.onChannelMemberCountChanged(listOf(channel))
            }
        }
        if (typingStatusChanged) {
            broadcastGroupChannel {
                it.onTypingStatusUpdated(channel)
            }
        }
    }

    /**
     * Channels are looked up only in the cache and never fetched; unknown urls are skipped.
     * Nothing is stored here. Only cached channels get the new counts.
     */
    private fun handleMemberCountUpdated(command: MemberCountCommand) {
        Logger.dev("handleMemberCountUpdated(command: $command)")
        val groupChannels = mutableListOf<GroupChannel>()
        for (count in command.groupChannels) {
            val groupChannel = channelCache.getChannelFromCache(count.channelUrl) as? GroupChannel ?: continue
            // setMemberCounts applies the counts before the check. A group channel is reported
            // only when its counts changed and it notifies member counts, while every cached open
            // channel is reported.
            if (!groupChannel.setMemberCounts(count.memberCount(), count.joinedMemberCount()) || !groupChannel.notifiesMemberCount()) {
                continue
            }
            groupChannels.add(groupChannel)
        }

        val openChannels = mutableListOf<OpenChannel>()
        for (count in command.openChannels) {
            val openChannel = channelCache.getChannelFromCache(count.channelUrl) as? OpenChannel ?: continue
            openChannel.participantCount = count.participantCount
            openChannels.add(openChannel)
        }

        if (groupChannels.isNotEmpty()) {
            broadcastGroupChannel { it.onChannelMemberCountChanged(groupChannels) }
        }
        if (openChannels.isNotEmpty()) {
            broadcastOpenChannel { it.onChannelParticipantCountChanged(openChannels) }
        }
    }

    /**
     * Feed channels and events without user data are ignored. A ban builds a RestrictedUser marked
     * BANNED; an unban builds a plain User and changes no channel state, only sending the
     * callback.
     */
    private fun handleBanEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleBanEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        val isBan = event.category() == ChannelEventCategory.USER_CHANNEL_BAN
        val bannedUserObject = event.data() ?: return
        val user = if (isBan) RestrictedUser(context, bannedUserObject, RestrictionType.BANNED) else User(context, bannedUserObject)

        upsertUsers(listOf(user), event.timestamp())

        if (isBan) {
            when (channel) {
                is GroupChannel -> {
                    if (channel.isSuper) {
                        channel.updateMemberCountFromJson(bannedUserObject, event.timestamp())
                    } else {
                        channel.removeMember(user)
                        channel.refreshMemberCounts()
                    }

                    event.isPublic()?.let { channel.setPublic(it) }
                    event.isDistinct()?.let { channel.setDistinct(it) }

                    // A ban of the current user follows the same reset and LEFT/NONE rules as
                    // handleLeaveEvent, including deletion when left channels are not kept.
                    if (context.currentUser?.userId == user.userId) {
                        channel.setUnreadMessageCount(0)
                        channel.setUnreadMentionCount(0)
                        channel.setInvitedAt(0L)
                        channel.setJoinedAt(0L)
                        if (context.tracksLeftMemberState()) {
                            channel.setMyMemberState(MemberState.LEFT)
                            if (!context.keepsLeftChannelsInCache()) {
                                channelCache.deleteChannel(channel.url, channel.isExclusive)
                            } else {
                                upsertChannel(channel)
                            }
                        } else {
                            channel.setMyMemberState(MemberState.NONE)
                            channelCache.deleteChannel(channel.url, channel.isExclusive)
                        }
                    } else {
                        upsertChannel(channel)
                    }
                }
                else -> {
                    // For an open channel, only a ban of the current user changes anything: the
                    // channel is removed from the OpenChannel cache.
                    if (context.currentUser?.userId == user.userId) {
                        OpenChannel.removeFromCache(channel.url)
                    }
                }
            }
        }

        if (isBan) {
            broadcast(false) {
                it.onUserBanned(channel, user)
            }
        } else {
            broadcast(false) {
                it.onUserUnbanned(channel, user)
            }
        }
    }

    /**
     * Feed channels and events without user data are ignored. Only group channels record the mute
     * state and are stored; open channels just get the callback.
     */
    private fun handleMuteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMuteEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        val isMuting = event.category() == ChannelEventCategory.USER_CHANNEL_MUTE
        val mutedUserObject = event.data() ?: return
        val user = if (isMuting) RestrictedUser(context, mutedUserObject, RestrictionType.MUTED) else User(context, mutedUserObject)

        upsertUsers(listOf(user), event.timestamp())

        if (channel is GroupChannel) {
            channel.updateMutedState(user, isMuting)
            upsertChannel(channel)
        }

        if (isMuting) {
            broadcast(false) {
                // This cast holds because isMuting built a RestrictedUser above.
                it.onUserMuted(channel, user as RestrictedUser)
            }
        } else {
            broadcast(false) {
                it.onUserUnmuted(channel, user)
            }
        }
    }

    /**
     * Feed channels are ignored. Created, updated and deleted entries are all applied with the
     * event timestamp. The channel is stored once if any set has entries, and each non-empty set
     * then gets its own callback in that order.
     */
    private fun handleMetaDataEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMetaDataEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        val created = event.createdMetaData()
        val updated = event.updatedMetaData()
        val deleted = event.deletedMetaDataKeys()
        channel.updateMetaData(created, event.timestamp())
        channel.updateMetaData(updated, event.timestamp())
        channel.removeMetaData(deleted, event.timestamp())

        if (created.isNotEmpty() || updated.isNotEmpty() || deleted.isNotEmpty()) {
            upsertChannel(channel)
        }

        if (created.isNotEmpty()) {
            broadcast(false) { it.onMetaDataCreated(channel, created) }
        }

        if (updated.isNotEmpty()) {
            broadcast(false) { it.onMetaDataUpdated(channel, updated) }
        }

        if (deleted.isNotEmpty()) {
            broadcast(false) { it.onMetaDataDeleted(channel, deleted) }
        }
    }

    /**
     * Counters change no channel state and nothing is stored. Each non-empty set only gets its
     * callback.
     */
    private fun handleMetaCountersEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMetaCountersEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return
        val created = event.createdMetaCounters()
        val updated = event.updatedMetaCounters()
        val deleted = event.deletedMetaCounterKeys()

        if (created.isNotEmpty()) {
            broadcast(false) { it.onMetaCountersCreated(channel, created) }
        }

        if (updated.isNotEmpty()) {
            broadcast(false) { it.onMetaCountersUpdated(channel, updated) }
        }

        if (deleted.isNotEmpty()) {
            broadcast(false) { it.onMetaCountersDeleted(channel, deleted) }
        }
    }

    /**
     * The frozen flag is applied and stored only when the event carries it. The callback is chosen
     * by the category, not by that flag.
     */
    private fun handleFreezeEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleFreezeEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        event.isFrozen()?.let {
            channel.isFrozen = it
            upsertChannel(channel)
        }

        if (event.category() == ChannelEventCategory.CHANNEL_FREEZE) {
            broadcast(false) { it.onChannelFrozen(channel) }
        } else {
            broadcast(false) { it.onChannelUnfrozen(channel) }
        }
    }

    /**
     * Only group channels are handled. When earlier messages are hidden, unread counts are reset
     * and cached messages up to the event's offset are purged, blocking on get() until the purge
     * ends.
     */
    private fun handleHiddenEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleHiddenEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel !is GroupChannel) {
            return
        }

        if (event.hidePreviousMessages()) {
            channel.setUnreadMessageCount(0)
            channel.setUnreadMentionCount(0)
            try {
                channel.purgeCachedMessages(CachePurgeRange.from(event.messageOffsetTimestamp())).get()
            } catch (ignored: Exception) {
                // A failed purge does not stop the channel from being hidden.
            }
        }

        // Auto-unhide is prevented only when the event explicitly says false; true or a missing
        // value both allow it.
        channel.setHiddenState(
            when (event.allowAutoUnhide()) {
                false -> HiddenState.HIDDEN_PREVENT_AUTO_UNHIDE
                true -> HiddenState.HIDDEN_ALLOW_AUTO_UNHIDE
                else -> HiddenState.HIDDEN_ALLOW_AUTO_UNHIDE
            }
        )
        upsertChannel(channel)
        broadcastGroupChannel {
            it.onChannelHidden(channel)
        }
    }

    /**
     * Only group channels with user data are handled. TYPING_START marks the user as typing and
     * any other category here clears it. The callback is always sent, and the channel is not
     * stored.
     */
    private fun handleTypingEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleTypingEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel !is GroupChannel) return
        val userObject = event.data() ?: return
        val user = User(context, userObject)
        upsertUsers(listOf(user), event.timestamp())
        channel.updateTypingStatus(user, event.category() == ChannelEventCategory.TYPING_START)
        broadcastGroupChannel {
            it.onTypingStatusUpdated(channel)
        }
    }

    /**
     * Only group channels are handled. The hidden state is cleared, stored, and announced to every
     * registry through onChannelChanged.
     */
    private fun handleUnhiddenEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleUnhiddenEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel !is GroupChannel) {
            return
        }

        channel.setHiddenState(HiddenState.UNHIDDEN)
        upsertChannel(channel)
        broadcast {
            it.onChannelChanged(channel)
        }
    }

    /**
     * Feed channels are ignored. The event data is the pinned-message payload; the channel is
     * stored and announced only when updatePinnedMessage reports a change, and each channel type
     * notifies only its own handlers.
     */
    private fun handlePinMessageUpdatedEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handlePinMessageUpdatedEvent(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        event.data()?.let { pinnedMessage ->
            if (channel.updatePinnedMessage(pinnedMessage, event.timestamp())) {
                upsertChannel(channel)

                if (channel is GroupChannel) {
                    broadcastGroupChannel {
                        it.onChannelChanged(channel)
                    }
                    broadcastGroupChannel {
                        it.onPinnedMessageUpdated(channel)
                    }
                } else if (channel is OpenChannel) {
                    broadcastOpenChannel {
                        it.onChannelChanged(channel)
                    }
                    broadcastOpenChannel {
                        it.onPinnedMessageUpdated(channel)
                    }
                }
            }
        }
    }

    /**
     * Feed channels, events without a poll and polls without a status are ignored. A removed poll
     * needs an id and only produces a deletion callback, without touching cached messages.
     */
    private fun handlePollUpdateEvent(event: PollUpdateCommand, channel: BaseChannel?) {
        Logger.dev("handlePollUpdateEvent(command: $event)")
        if (channel == null || channel is FeedChannel) {
            return
        }

        val pollJson = event.poll ?: return
        when (pollJson.getStringOrNull("status") ?: return) {
            "removed" -> {
                val pollId = pollJson.getLongOrNull("id") ?: return
                if (channel is GroupChannel) {
                    broadcastGroupChannel { it.onPollDeleted(channel, pollId) }
                } else if (channel is OpenChannel) {
                    broadcastOpenChannel { it.onPollDeleted(channel, pollId) }
                }
            }
            else -> {
                // Any other status is parsed with the shared channelSetup and written into the
                // cached messages before handlers hear of it.
                val poll = Poll.fromJson(context, channelSetup, pollJson)
                channelCache.updatePollsToMessage(channel.url, listOf(poll))
                if (channel is GroupChannel) {
                    broadcastGroupChannel { it.onPollUpdated(channel, poll) }
                } else if (channel is OpenChannel) {
                    broadcastOpenChannel { it.onPollUpdated(channel, poll) }
                }
            }
        }
    }

    /**
     * Feed channels are ignored. The vote is written to cached messages before the type-specific
     * callback, so handlers that read the cache see it.
     */
    private fun handlePollVoteEvent(event: PollVoteCommand, channel: BaseChannel?) {
        Logger.dev("handlePollVoteEvent(command: $event)")
        if (channel == null || channel is FeedChannel) {
            return
        }

        val vote = PollVoteEvent.fromJson(event.json)
        channelCache.updatePollVoteEvent(channel.url, vote)
        if (channel is GroupChannel) {
            broadcastGroupChannel { it.onPollVoted(channel, vote) }
        } else if (channel is OpenChannel) {
            broadcastOpenChannel { it.onPollVoted(channel, vote) }
        }
    }

    /**
     * Feed channels are ignored. A group channel also sets the current user's role: OPERATOR if
     * their id is in the new list, NONE otherwise, and the role is skipped when no user is signed
     * in.
     */
    private fun handleOperatorChanged(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleOperatorChanged(event: $event, channel: ${channel.toDebugString()})")
        if (channel is FeedChannel) return

        val operators = event.operators()

        when (channel) {
            is GroupChannel -> {
                val me = context.currentUser
                if (me != null) {
                    channel.setMyRole(if (operators.any { user -> user.userId == me.userId }) Role.OPERATOR else Role.NONE)
                }
                channel.setOperators(operators, event.timestamp())
            }
            is OpenChannel -> {
                channel.updateOperators(operators, event.timestamp())
            }
        }

        upsertChannel(channel)

        broadcast(false) {
            it.onOperatorUpdated(channel)
        }
    }

    /**
     * Only block and unblock events are handled; a missing blocker or blockee drops the event.
     * Each cached group or feed channel records the other side's blocked state, and a self-block
     * runs both passes.
     */
    private fun handleUserEvent(command: UserEventCommand) {
        Logger.dev("handleUserEvent(command: $command)")
        when (command.userEvent.category) {
            UserEventCategory.USER_BLOCK, UserEventCategory.USER_UNBLOCK -> {
                val blocker = (command.userEvent.blocker ?: return).toUser()
                val blocked = (command.userEvent.blockee ?: return).toUser()
                val isBlocking = command.userEvent.category == UserEventCategory.USER_BLOCK
                val channels = channelCache.getCachedChannels()
                // The set lets a channel changed by both passes be stored only once, in first-seen
                // order, in a single batch.
                val toUpsert = LinkedHashSet<BaseChannel>()

                if (context.currentUser?.userId == blocker.userId) {
                    context.currentUser?.updateProperties(blocker)
                    channels.forEach { channel ->
                        eitherGroupOrFeed(channel) { groupChannel ->
                            if (groupChannel.updateBlockedMember(blocked, isBlocking)) {
                                toUpsert.add(channel)
                            }
                        }
                    }
                }

                if (context.currentUser?.userId == blocked.userId) {
                    context.currentUser?.updateProperties(blocked)
                    channels.forEach { channel ->
                        eitherGroupOrFeed(channel) { groupChannel ->
                            if (groupChannel.updateBlockedMember(blocker, isBlocking)) {
                                toUpsert.add(channel)
                            }
                        }
                    }
                }

                if (toUpsert.isNotEmpty()) {
                    upsertChannels(toUpsert.toList())
                }
            }
            else -> {}
        }
    }

    /**
     * App configs are synced first, even when the local cache is not ready. The database is loaded
     * into memory and trimmed only on the first run after a clear.
     */
    private fun startLocalCachingJobsTask(connectId: String, e: SendbirdException?) {
        updateAppConfigs()

        if (!context.isLocalCacheReady()) return

        if (!cacheLoaded.get()) {
            Logger.dev("[$connectId] loading from db")
            channelCache.loadAllLocalMessages(context.isUseCaching)
            cachingJobs.loadPending()
            cacheLoaded.set(true)

            channelCache.reduceDbSizeIfExceedsMaxSize()
        }

        // Sync starts only when the connection reported no error. With an error, only the config
        // sync and the one-time load run.
        if (e == null) {
            channelCache.startChannelSync()
            channelCache.startDefaultSync()

            cachingJobs.startSync()
        }
    }

    /**
     * Sync always stops first. MEMORY_ONLY clears memory and resets cacheLoaded; DB_ONLY stops
     * sync managers, drops pending jobs, clears the database and file store, and runs
     * SdkCallbacks.pendingTask; DB_AND_MEMORY does both.
     */
    fun stopLocalCachingJobs(clearCache: ClearCache) {
        Logger.debug("stopLocalCachingJobs() clearCache=$clearCache")

        cachingJobs.stopSync()

        if (clearCache == ClearCache.MEMORY_ONLY || clearCache == ClearCache.DB_AND_MEMORY) {
            channelCache.clearMemoryCache()
            cacheLoaded.set(false)
        }

        if (clearCache == ClearCache.DB_ONLY || clearCache == ClearCache.DB_AND_MEMORY) {
            channelCache.stopSyncManagers()

            cachingJobs.clearPending()
            Logger.dev("clearing db caches.")

            channelCache.clearDb()
            LocalFileStore.clearAll()
            SdkCallbacks.pendingTask?.run()
        }
    }

    /**
     * Removal and the queued user prune both start under the collections lock, so the list the
     * prune later reads no longer has this collection.
     */
    internal fun removeCollection(collection: BaseCollection) {
        Logger.dev("removeCollection. collections: ${collection.debugName()}")
        synchronized(collections) {
            collections.remove(collection)
            removeUserCache(collection)
        }
    }

    /**
     * The context parameter is the Android Context and hides the session property of the same name
     * inside this method.
     */
    fun setupCache(context: Context, handler: CacheInitHandler) {
        channelCache.registerHandler(context, handler)
    }

    /**
     * Only GroupChannelHandler and FeedChannelHandler instances are subscribed. Any other
     * BaseChannelHandler is ignored without error.
     */
    fun addHandler(key: String, handler: BaseChannelHandler) {
        when (handler) {
            is GroupChannelHandler -> groupChannelQueue.subscribe(key, handler)
            is FeedChannelHandler -> feedChannelQueue.subscribe(key, handler)
        }
    }

    /**
     * The group check comes first, so a handler matching both internal types lands only in the
     * group registry. Handlers of neither type go to generalHandlers.
     */
    fun addBroadcastHandler(key: String, handler: InternalChannelHandler) {
        when (handler) {
            is InternalGroupChannelHandler -> groupChannelHandlers.subscribe(key, handler)
            is InternalFeedChannelHandler -> feedChannelHandlers.subscribe(key, handler)
            else -> generalHandlers.subscribe(key, handler)
        }
    }

    /**
     * The key is removed from every registry of the chosen side. The group handler is returned if
     * one existed, otherwise the feed one; a removed open-queue or general handler is never
     * returned.
     */
    fun removeHandler(isInternal: Boolean, key: String): BaseChannelHandler? {
        if (isInternal) {
            val groupChannelHandler = groupChannelHandlers.unsubscribe(key)
            val feedChannelHandler = feedChannelHandlers.unsubscribe(key)
            generalHandlers.unsubscribe(key)
            return groupChannelHandler ?: feedChannelHandler
        }
        val groupChannelHandler = groupChannelQueue.unsubscribe(key)
        openChannelQueue.unsubscribe(key)
        val feedChannelHandler = feedChannelQueue.unsubscribe(key)
        return groupChannelHandler ?: feedChannelHandler
    }

    /**
     * The work runs on a new thread, but get() blocks the caller until it finishes. The exception
     * only decides whether sync starts.
     */
    fun startLocalCachingJobs(e: SendbirdException?, connectId: String) {
        Logger.debug("[$connectId] startLocalCachingJobs(), exception: $e")
        Logger.traceException(e)
        NamedExecutors.runOnNewThread("cm-slcj") {
            startLocalCachingJobsTask(connectId, e)
        }.get()
    }

    /**
     * Order: an empty url throws, a clean cached channel returns, otherwise a blocking fetch runs.
     * A successful fetch is parsed and stored in memory and the database. On an API error with
     * allowCache, any cached copy, even a dirty one, is returned; otherwise the error is thrown.
     * isTransient applies only to group requests.
     */
    fun getChannel(
        channelType: ChannelType,
        isInternal: Boolean,
        channelUrl: String,
        allowCache: Boolean,
        isTransient: Boolean = false,
        doesNotDispatchEvents: Boolean = false
    ): BaseChannel {
        Logger.dev("getChannel url: $channelUrl internal: $isInternal, allowCache: $allowCache")

        if (channelUrl.isEmpty()) {
            SendbirdInvalidArgumentsException("channelUrl shouldn't be empty.").let {
                Logger.warn(it.message)
                throw it
            }
        }

        if (allowCache) {
            channelCache.getChannelFromCache(channelUrl)?.let { channel ->
                if (!channel.isDirty) {
                    Logger.dev("fetching channel from cache: ${channel.url}")
                    return channel
                }
            }
        }

        val command: ApiRequest = when (channelType) {
            ChannelType.OPEN -> GetOpenChannelRequest(channelUrl, isInternal, doesNotDispatchEvents)
            ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, isInternal, isTransient, doesNotDispatchEvents)
            ChannelType.FEED -> GetFeedChannelRequest(channelUrl, isInternal, doesNotDispatchEvents)
        }
        Logger.dev("fetching channel from api: $channelUrl")

        // Blocks the calling thread until the request completes; onEvent reaches this on the
        // command dispatch thread.
        val response = requestQueue.send(command).get()

        return when (response) {
            is Response.ApiSuccess -> {
                Logger.dev("return from remote")
                parseChannel(channelType, response.value as JsonObject)
            }

            is Response.ApiError -> {
                if (allowCache) {
                    channelCache.getChannelFromCache(channelUrl)?.let { channel ->
                        Logger.dev("remote failed. return dirty cache ${channel.url}")
                        return channel
                    }
                }
                throw response.exception
            }
        }
    }

    /**
     * Result sizes of zero or less become 40, which changes the caller's params object. Without a
     * signed-in user the id is "no_user", so disposeCollectionsOfOtherUsers disposes that
     * collection once a real user connects.
     */
    internal fun createCollection(
        channel: GroupChannel,
        createParams: MessageCollectionCreateParams,
        withEventDispatcher: ((dispatch.EventDispatcher) -> Unit) -> Unit
    ): MessageCollection {
        val params = createParams.messageListParams
        if (params.previousResultSize <= 0) {
            Logger.warn("-- warning (previous size is set the default value)")
            params.previousResultSize = 40
        }
        if (params.nextResultSize <= 0) {
            Logger.warn("-- warning (next size is set the default value)")
            params.nextResultSize = 40
        }
        val me = context.currentUser?.userId ?: "no_user"
        return MessageCollectionImpl(context, this, cachingJobs, statsCollectorManager, withEventDispatcher, me, channel, createParams).apply {
            setCollectionHandler(createParams.messageCollectionHandler)
            synchronized(collections) {
                collections.add(this)
            }
        }
    }

    /**
     * Same creation as parseChannel except for the flag given to createChannel, and the result is
     * stored in memory only. Both return what upsertChannel returns rather than the object they
     * built.
     */
    fun createChannelObject(type: ChannelType, channelObject: JsonObject): BaseChannel {
        return upsertChannel(channelCache.createChannel(type, channelObject, true), ChannelUpsertType.MEMORY)
    }

    fun parseChannel(type: ChannelType, channelObject: JsonObject): BaseChannel {
        return upsertChannel(channelCache.createChannel(type, channelObject, false), ChannelUpsertType.MEMORY_AND_DB)
    }

    /**
     * Builds a new channel object without reading or writing any cache.
     */
    fun createChannelInstance(type: ChannelType, obj: JsonObject): BaseChannel {
        Logger.dev("createChannelInstance(type: $type, obj: $obj)")
        return when (type) {
            ChannelType.OPEN -> OpenChannel(context, this@ChannelEventProcessor, cachingJobs, obj)
            ChannelType.GROUP -> GroupChannel(context, this@ChannelEventProcessor, cachingJobs, obj)
            ChannelType.FEED -> FeedChannel(context, this@ChannelEventProcessor, cachingJobs, obj)
        }
    }

    /**
     * Marks cached notification messages of the channel as READ up to ts. Only the internal feed
     * registry is told; public queues are not.
     */
    fun markAsRead(channel: BaseChannel, ts: Long) {
        channelCache.updateAllNotificationMessageStatusBefore(channel.url, ts, MessageStatus.READ)
        broadcastInternalFeed {
            it.onReadReceiptUpdated(channel, ts)
        }
    }

    /**
     * Every JSON object is treated as a group channel. DB mode builds plain instances that bypass
     * the cache manager's creation, while the memory modes go through it. The returned urls come
     * from the channels the cache reports as stored.
     */
    fun upsertChannelsFromJson(jsonList: List<JsonObject>, channelUpsertType: ChannelUpsertType): List<String> {
        val channels = when (channelUpsertType) {
            ChannelUpsertType.DB -> {
                jsonList.map { channelJson ->
                    createChannelInstance(ChannelType.GROUP, channelJson)
                }
            }
            ChannelUpsertType.MEMORY, ChannelUpsertType.MEMORY_AND_DB -> {
                channelCache.createChannels(ChannelType.GROUP, jsonList)
            }
        }
        val upserted = upsertChannels(channels, channelUpsertType)
        return upserted.map { it.url }
    }

    /**
     * The default stores in both memory and the database. Callers return the cache's result, so
     * they should use it rather than the object they passed in.
     */
    fun upsertChannel(
        channel: BaseChannel,
        channelUpsertType: ChannelUpsertType = ChannelUpsertType.MEMORY_AND_DB
    ): BaseChannel {
        Logger.dev("upsertChannel: ${channel.url}, ${channel.name}, mode: $channelUpsertType")
        return channelCache.upsertChannel(channel, channelUpsertType)
    }

    fun upsertChannels(
        channels: List<BaseChannel>,
        channelUpsertType: ChannelUpsertType = ChannelUpsertType.MEMORY_AND_DB
    ): List<BaseChannel> {
        Logger.dev("upsertChannels: ${channels.size}, mode: $channelUpsertType")
        return channelCache.upsertChannels(channels, channelUpsertType)
    }

    /**
     * The collections are copied and the list cleared before disposal, so the loop does not depend
     * on list changes made while disposing. shutdownNow drops queued user writes. generalHandlers
     * is not cleared here.
     */
    fun destroy() {
        Logger.dev("destroy")
        synchronized(collections) {
            val snapshot = collections.toList()
            collections.clear()
            snapshot.forEach { it.dispose(true) }
        }
        channelCache.stopSyncManagers()
        syncTask?.cancel()
        syncTask = null
        openChannelQueue.unsubscribeAll(true)
        groupChannelQueue.unsubscribeAll(true)
        feedChannelQueue.unsubscribeAll(true)
        groupChannelHandlers.unsubscribeAll(true)
        feedChannelHandlers.unsubscribeAll(true)
        globalCacheExecutor.shutdownNow()
        userWriteExecutor.shutdownNow()
    }

    /**
     * Runs only when appInfo says configs need syncing. The timestamp stored on the previous run
     * seeds the first request, and a missing one means none is sent. Each page is applied and its
     * timestamp stored before the next request, so an interrupted run continues from the last
     * applied page.
     */
    private fun updateAppConfigs() {
        Logger.dev("updateAppConfigs() configSyncNeeded=${context.appInfo()?.configSyncNeeded()}")
        if (context.appInfo()?.configSyncNeeded() == true) {
            // A null first page, from a failed request, makes the sequence empty, so nothing is
            // applied or stored.
            val ts = KeyValueStore.getLong("KEY_CURRENT_APP_CONFIG_TS")?.let { SendResult.FailureResult(it) }
            // Keeps requesting pages while the previous page reports more settings.
            generateSequence(getAppSettings(ts)) { prev ->
                prev.takeIf { it.hasNext() }?.let {
                    getAppSettings(SendResult.StringSyncToken(it.nextToken()))
                }
            }.forEach {
                processConfigs(it.configs())
                KeyValueStore.putLong("KEY_CURRENT_APP_CONFIG_TS", it.timestamp())
            }
        }
    }

    /**
     * Any earlier timer is cancelled before the new one is made, so at most one is referenced. The
     * first check runs after 1000 ms, then every 1000 ms.
     */
    private fun startSyncTask() {
        syncTask?.cancel()
        syncTask = RepeatingTimer("cm-tss", 1000L, 1000L, true, { checkTypingStatus() })
        syncTask?.start()
    }

    // Runs on each tick of the typing status timer.
    private fun checkTypingStatus() {
        // Only cached group channels are checked. Each channel whose refreshTypingStatus reports a
        // change gets its own callback.
        channelCache.getCachedChannels().filterIsInstance<GroupChannel>().forEach { groupChannel ->
            if (groupChannel.refreshTypingStatus()) {
                broadcastGroupChannel {
                    it.onTypingStatusUpdated(groupChannel)
                }
            }
        }
    }

    /**
     * Writes to the database only, because upsertUsers has already updated memory.
     */
    private fun cacheUsers(userCacheParamsList: List<UserCacheParams>) =
        channelCache.upsertUsers(userCacheParamsList, ChannelUpsertType.DB)

    /**
     * Does nothing when no user is signed in. Matching collections are removed under the lock and
     * then disposed while the lock is still held.
     */
    private fun disposeCollectionsOfOtherUsers() {
        val user = context.currentUser ?: return
        synchronized(collections) {
            val toDispose = collections.filter { it.userId() != user.userId }
            collections.removeAll { it.userId() != user.userId }
            toDispose.forEach { collection ->
                Logger.info("Logged in with different userId. disposing ${collection.debugName()}")
                collection.dispose(true)
            }
        }
    }

    // Removes cached users that no other message collection still refers to.
    private fun removeUsersOfCollection(collection: MessageCollectionImpl) = synchronized(collections) {
        // Gathers user ids referenced by every other MessageCollectionImpl. For example, current
        // {a,b,c} and others {b,x} give an intersection {b}, so a and c are dropped from the
        // memory cache.
        val otherUserIds = collections.asSequence()
            .filterIsInstance<MessageCollectionImpl>()
            .filterNot { collection === it }
            .flatMap { it.userCache().userIds }
            .toSet()
        val current = collection.userCache().userIds
        val onlyInCollection = current - otherUserIds.intersect(current)
        channelCache.deleteUsersFromMemCache(onlyInCollection.toList())
    }

    /**
     * Blocking request. An API error gives null, which ends the paging sequence in
     * updateAppConfigs.
     */
    private fun getAppSettings(tsOrToken: SendResult<String, Long>?): AppConfigPage? {
        Logger.dev("getAppSettings() tsOrToken = [$tsOrToken]")
        val command = GetAppSettingsRequest(tsOrToken, context.authInfo())
        val result = context.requestQueue.send(command).get()
        return when (result) {
            is Response.ApiError -> {
                Logger.dev("Failed to get app settings")
                null
            }
            is Response.ApiSuccess -> {
                AppConfigPage(result.value as JsonObject)
            }
        }
    }

    /**
     * Built on first use by poll parsing, syncManager or getChannelSetup. All three share this one
     * instance.
     */
    private val channelSetup: app.vote.ChannelSetup by lazy { app.vote.ChannelSetup(context, requestQueue, this) }

    /** The poll manager of this processor, shared by the polls it parses. */
    internal fun getChannelSetup(): app.vote.ChannelSetup = channelSetup

}
