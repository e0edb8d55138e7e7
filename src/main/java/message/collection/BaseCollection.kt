/*
 * Base for collections that listen, for one user, to session commands and channel broadcast events
 * and pass them on to abstract hooks that subclasses implement. register() adds a command handler
 * to the event dispatcher through dispatchRunner, then adds two broadcast handlers to the manager
 * under ids built from the instance id; unregister() removes all three. The group handler drops
 * open-channel events, by class check or by channel type, before turning each callback into a
 * CollectionEventSource plus a ChannelUpdateEvent. Lifecycle state is read and written under one
 * lock, and once DISPOSED it no longer changes.
 */
package message.collection

import app.channel.sync.ChainedChannelHandler
import app.channel.sync.ChainedGroupChannelHandler
import app.channel.sync.ChannelEventProcessor
import app.chat2.SendbirdChat
import app.command.Command
import app.core.common.RandomIds
import dispatch.CommandHandler
import dispatch.EventDispatcher
import events.ConnectedEvent
import events.DisconnectedEvent
import events.LogoutEvent as SessionClosedEvent
import events.SessionEvent
import app.event.SyncEndEvent
import app.event.SyncStartEvent
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.groupchannel.OpenChannel
import app.lifecycle.CollectionLifecycle
import logging.Logger2
import app.message.BaseMessage
import app.session2.SessionState
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User
import com.sendbird.android.user.RestrictedUser as MuteState

/**
 * dispatchRunner is handed a block and runs it with an EventDispatcher; register and unregister
 * reach the dispatcher only through it. userId is used for the creation log and userId().
 */
internal sealed class BaseCollection(
    val context: SessionState,
    val manager: ChannelEventProcessor,
    val stat: StatManager,
    private val dispatchRunner: ((EventDispatcher) -> Unit) -> Unit,
    internal val userId: String
) {
    /**
     * Gives each instance its own pair of handler ids, so the removeHandler calls in unregister
     * name only the handlers this instance added.
     */
    val instanceId = RandomIds.randomId()
    private val channelHandlerId = "COLLECTION_CHANNEL_HANDLER_ID_$instanceId"
    private val feedChannelHandlerId = "COLLECTION_FEED_CHANNEL_HANDLER_ID_$instanceId"

    /**
     * Starts as CREATED; read and written only inside synchronized(lock), through the lifecycle
     * getter and setLifecycle.
     */
    private var currentLifecycle: CollectionLifecycle = CollectionLifecycle.CREATED

    internal val lifecycle: CollectionLifecycle
        get() {
            synchronized(lock) {
                return currentLifecycle
            }
        }

    private val lock = Any()

    /**
     * Completion is signalled only after handleCommand returns, so the dispatcher's completion
     * callback waits for the subclass hooks it triggers; if handleCommand throws,
     * completionHandler is not invoked.
     */
    private val commandHandler = CommandHandler { command, completionHandler ->
        handleCommand(command)
        completionHandler.invoke()
    }

    init {
        Logger2.log("Creating collection(${javaClass.simpleName}) for user: $userId. InstanceId: $instanceId")
    }

    /** The collection's class and instance id, for logs. */
    fun debugName(): String = "${javaClass.simpleName}($instanceId)"

    /** The user this collection was created for. */
    fun userId(): String = userId

    /**
     * The user check compares user ids. With no current user the comparison fails, so the event
     * goes to onChannelEvent rather than onSelfLeft.
     */
    private fun onLeaveChannel(source: CollectionEventSource, detail: ChannelUpdateEvent, channel: BaseChannel, user: User) {
        Logger2.log("onLeaveChannel() source: $source, detail: $detail, channel: ${channel.url}, user: ${user.userId}")
        // The current user leaving is handled separately from other members leaving.
        if (SendbirdChat.getCurrentUser()?.userId == user.userId) {
            onSelfLeft(source, detail, channel)
        } else {
            onChannelEvent(source, detail, channel)
        }
    }

    /**
     * Open so subclasses can add their own registration; the command handler is registered first,
     * then the group-channel handler and the feed-channel handler.
     */
    open fun register() {
        dispatchRunner.invoke { dispatcher -> dispatcher.register(commandHandler) }
        // Each callback below picks a fixed CollectionEventSource and ChannelUpdateEvent and
        // forwards them with the channel to one of the abstract hooks.
        manager.addBroadcastHandler(channelHandlerId, object : ChainedGroupChannelHandler(null) {
            override fun onChannelChanged(channel: BaseChannel) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_CHANGED, ChannelUpdateEvent.ChannelDeleted, channel)
                }
            }

            // Only a URL and a type arrive here, with no channel object, so the open-channel check
            // uses channelType and the event goes to onChannelDeleted2, the hook that takes a URL.
            override fun onChannelUrlChanged(channelUrl: String, channelType: ChannelType) {
                if (channelType != ChannelType.OPEN) {
                    onChannelDeleted2(CollectionEventSource.EVENT_CHANNEL_DELETED, ChannelUpdateEvent.ChannelDisconnected, channelUrl, channelType)
                }
            }

            override fun onChannelFrozen(channel: BaseChannel) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_FROZEN, ChannelUpdateEvent.ChannelUnhidden, channel)
                }
            }

            override fun onChannelUnfrozen(channel: BaseChannel) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_UNFROZEN, ChannelUpdateEvent.ChannelFrozen, channel)
                }
            }

            override fun onOperatorUpdated(channel: BaseChannel) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_OPERATOR_UPDATED, ChannelUpdateEvent.ConnectionEstablished, channel)
                }
            }

            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                if (channel !is OpenChannel) {
                    // If fromMessage returns null the also block is skipped, so the event is
                    // dropped without reaching onMessageReceived.
                    BaseMessage.fromMessage(message)?.also { msg ->
                        onMessageReceived(CollectionEventSource.EVENT_MESSAGE_RECEIVED, channel, msg)
                    }
                }
            }

            override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
                if (channel !is OpenChannel) {
                    onMessageDeleted2(CollectionEventSource.EVENT_MESSAGE_DELETED, channel, messageId)
                }
            }

            override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                if (channel !is OpenChannel) {
                    // The single updated message is wrapped in a one-element list because
                    // onMessageUpdated2 takes a list.
                    BaseMessage.fromMessage(message)?.also { msg ->
                        onMessageUpdated2(CollectionEventSource.EVENT_MESSAGE_UPDATED, channel, listOf(msg))
                    }
                }
            }

            override fun onMentionReceived(channel: BaseChannel, message: BaseMessage) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_MENTION, ChannelUpdateEvent.MentionReceived(message), channel)
                }
            }

            override fun onMetaCountersUpdated(channel: BaseChannel, metaCounterMap: Map<String, Int>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METACOUNTER_UPDATED, ChannelUpdateEvent.MetaCountersUpdated(metaCounterMap), channel)
                }
            }

            override fun onMetaCountersDeleted(channel: BaseChannel, keys: List<String>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METACOUNTER_DELETED, ChannelUpdateEvent.MetaCountersDeleted(keys), channel)
                }
            }

            override fun onMetaCountersCreated(channel: BaseChannel, metaCounterMap: Map<String, Int>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METACOUNTER_CREATED, ChannelUpdateEvent.MetaCountersCreated(metaCounterMap), channel)
                }
            }

            override fun onMetaDataCreated(channel: BaseChannel, metaDataMap: Map<String, String>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METADATA_CREATED, ChannelUpdateEvent.MetaDataCreated(metaDataMap), channel)
                }
            }

            override fun onMetaDataDeleted(channel: BaseChannel, keys: List<String>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METADATA_DELETED, ChannelUpdateEvent.MetaDataDeleted(keys), channel)
                }
            }

            override fun onMetaDataUpdated(channel: BaseChannel, metaDataMap: Map<String, String>) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_CHANNEL_METADATA_UPDATED, ChannelUpdateEvent.MetaDataUpdated(metaDataMap), channel)
                }
            }

            // Bans go through onLeaveChannel, so banning the current user reaches onSelfLeft
            // instead of onChannelEvent.
            override fun onUserBanned(channel: BaseChannel, user: User) {
                if (channel !is OpenChannel) {
                    onLeaveChannel(CollectionEventSource.EVENT_USER_BANNED, ChannelUpdateEvent.UserBanned(user), channel, user)
                }
            }

            override fun onUserMuted(channel: BaseChannel, restrictedUser: RestrictedUser) {
                if (channel !is OpenChannel) {
                    // Only the current user's own mute calls onMuteChanged, with the
                    // RestrictedUser; onChannelEvent is still called for every mute, the current
                    // user's included. With no current user in context the ids never match and
                    // onMuteChanged is skipped.
                    if (restrictedUser.userId == context.currentUser?.userId) {
                        onMuteChanged(restrictedUser)
                    }
                    onChannelEvent(CollectionEventSource.EVENT_USER_MUTED, ChannelUpdateEvent.UserMuted(restrictedUser), channel)
                }
            }

            override fun onUserUnbanned(channel: BaseChannel, user: User) {
                if (channel !is OpenChannel) {
                    onChannelEvent(CollectionEventSource.EVENT_USER_UNBANNED, ChannelUpdateEvent.UserUnbanned(user), channel)
                }
            }

            override fun onUserUnmuted(channel: BaseChannel, user: User) {
                if (channel !is OpenChannel) {
                    // Unmuting the current user passes null to onMuteChanged, the same hook that
                    // gets a RestrictedUser on mute.
                    if (user.userId == context.currentUser?.userId) {
                        onMuteChanged(null)
                    }
                    onChannelEvent(CollectionEventSource.EVENT_USER_UNMUTED, ChannelUpdateEvent.UserUnmuted(user), channel)
                }
            }

            // Callbacks from here on take a GroupChannel, so they forward without the open-channel
            // check used above.
            override fun onDeliveryStatusUpdated(channel: GroupChannel) {
                onChannelEvent(CollectionEventSource.EVENT_DELIVERY_STATUS_UPDATED, ChannelUpdateEvent.ReconnectStarted, channel)
            }

            override fun onGroupChannelHidden(channel: GroupChannel) {
                onChannelEvent(CollectionEventSource.EVENT_CHANNEL_HIDDEN, ChannelUpdateEvent.ChannelUnfrozen, channel)
            }

            // The whole list of changed channels goes to onMemberCountChanged in one call rather
            // than one call per channel.
            override fun onChannelMemberCountChanged(groupChannels: List<GroupChannel>) {
                onMemberCountChanged(CollectionEventSource.EVENT_CHANNEL_MEMBER_COUNT_CHANGED, ChannelUpdateEvent.ChannelHidden, groupChannels)
            }

            override fun onPinnedMessageUpdated(channel: GroupChannel) {
                onChannelEvent(CollectionEventSource.EVENT_PINNED_MESSAGE_UPDATED, ChannelUpdateEvent.ReconnectFailed, channel)
            }

            override fun onReadStatusUpdated(channel: GroupChannel) {
                onChannelEvent(CollectionEventSource.EVENT_READ_STATUS_UPDATED, ChannelUpdateEvent.ReconnectSucceeded, channel)
            }

            override fun onTypingStatusUpdated(channel: GroupChannel) {
                onChannelEvent(CollectionEventSource.EVENT_TYPING_STATUS_UPDATED, ChannelUpdateEvent.ConnectionLost, channel)
            }

            override fun onUserDeclinedInvitation(channel: GroupChannel, user: User?, invitee: User) {
                // The invitee, not the possibly null inviter, is the user checked against the
                // current user; the inviter travels only inside the detail.
                onLeaveChannel(CollectionEventSource.EVENT_USER_DECLINED_INVITATION, ChannelUpdateEvent.UserDeclinedInvitation(user, invitee), channel, invitee)
            }

            override fun onUserJoined(channel: GroupChannel, user: User) {
                onChannelEvent(CollectionEventSource.EVENT_USER_JOINED, ChannelUpdateEvent.UserJoined(user), channel)
            }

            override fun onUserLeft(channel: GroupChannel, user: User) {
                onLeaveChannel(CollectionEventSource.EVENT_USER_LEFT, ChannelUpdateEvent.UserLeft(user), channel, user)
            }

            override fun onUserReceivedInvitation(channel: GroupChannel, user: User?, invitees: List<User>) {
                onChannelEvent(CollectionEventSource.EVENT_USER_RECEIVED_INVITATION, ChannelUpdateEvent.UserReceivedInvitation(user, invitees), channel)
            }
        })

        // The feed-channel handler forwards group events for a FeedChannel under the read-status
        // source and overrides onMessageUpdated with an empty body, so message updates from this
        // handler reach no hook.
        manager.addBroadcastHandler(feedChannelHandlerId, object : ChainedChannelHandler(null) {
            override fun onGroupEvent(channel: FeedChannel) {
                onChannelEvent(CollectionEventSource.EVENT_READ_STATUS_UPDATED, ChannelUpdateEvent.ReconnectSucceeded, channel)
            }

            override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                // Do nothing
            }
        })
    }

    /**
     * DISPOSED is terminal: once set, every later call, including another DISPOSED, is only logged
     * and the state is kept.
     */
    internal fun setLifecycle(lifecycle: CollectionLifecycle) {
        synchronized(lock) {
            Logger2.log("set lifeCycle: $lifecycle")
            if (currentLifecycle != CollectionLifecycle.DISPOSED) {
                currentLifecycle = lifecycle
            } else {
                Logger2.log("already disposed when trying to set $lifecycle")
            }
        }
    }

    /**
     * Passes only when the state is INITIALIZED. DISPOSED throws code 800600, CREATED and
     * INITIALIZED_CACHE throw 800100, and any other state returns without throwing. For example, a
     * collection that has loaded only its cache is in INITIALIZED_CACHE and gets 800100.
     */
    @Throws(SendbirdException::class)
    protected fun checkAvailable() {
        if (!isInitialized()) {
            when (lifecycle) {
                CollectionLifecycle.DISPOSED -> {
                    throw SendbirdException("Collection has been disposed.", 800600)
                }
                CollectionLifecycle.INITIALIZED_CACHE, CollectionLifecycle.CREATED -> {
                    throw SendbirdException("Collection has not been initialized.", 800100)
                }
                else -> { /* NO-OP */ }
            }
        }
    }

    /**
     * Removes the command handler from the dispatcher and both broadcast handlers by the ids built
     * from instanceId.
     */
    open fun unregister() {
        Logger2.log("unregister")
        dispatchRunner.invoke { dispatcher -> dispatcher.unregister(commandHandler) }
        manager.removeHandler(true, channelHandlerId)
        manager.removeHandler(true, feedChannelHandlerId)
    }

    /**
     * The state is set to DISPOSED before unregistering, so from here on checkAvailable throws
     * 800600 and setLifecycle ignores further changes; the collection is then removed from the
     * manager.
     */
    open fun dispose(flag: Boolean) {
        setLifecycle(CollectionLifecycle.DISPOSED)
        unregister()
        manager.removeCollection(this)
    }

    protected fun isDisposed() = (lifecycle == CollectionLifecycle.DISPOSED)

    /**
     * Logs the state on every call; INITIALIZED_CACHE counts as not initialized here.
     */
    protected fun isInitialized(): Boolean {
        Logger2.log("BaseCollection lifecycle: $lifecycle")
        return lifecycle == CollectionLifecycle.INITIALIZED
    }

    /**
     * ConnectedEvent resets the collection. DisconnectedEvent marks it inactive, as do
     * SessionClosedEvent and SessionEvent. Sync start passes false and sync end
     * passes true. Any other command is ignored.
     */
    internal open fun handleCommand(command: Command) {
        when (command) {
            is ConnectedEvent -> onReset()
            is DisconnectedEvent -> onActiveChanged(false)
            is SessionClosedEvent, is SessionEvent -> onActiveChanged(false)
            is SyncStartEvent, is SyncEndEvent -> onSyncChanged(command is SyncEndEvent)
        }
    }

    internal abstract fun onReset()
    internal abstract fun onSyncChanged(success: Boolean)
    /**
     * Reached only through onLeaveChannel, when the leaving, banned or declining user matches the
     * current user.
     */
    protected abstract fun onSelfLeft(source: CollectionEventSource, detail: ChannelUpdateEvent, channel: BaseChannel)
    /**
     * Reached only from onChannelUrlChanged in the group handler, for non-open channel types.
     */
    protected abstract fun onChannelDeleted2(source: CollectionEventSource, detail: ChannelUpdateEvent, channelUrl: String, channelType: ChannelType)
    /**
     * Receives most channel callbacks from both broadcast handlers, and the leave, ban and decline
     * callbacks whose user is not the current user.
     */
    protected abstract fun onChannelEvent(source: CollectionEventSource, detail: ChannelUpdateEvent, channel: BaseChannel)
    protected abstract fun onMemberCountChanged(source: CollectionEventSource, detail: ChannelUpdateEvent, channels: List<GroupChannel>)
    /**
     * Receives the RestrictedUser when the current user is muted and null when the current user is
     * unmuted; never called for other users.
     */
    protected abstract fun onMuteChanged(mute: MuteState?)
    /**
     * In this class it is only ever called with false, from disconnect and session commands.
     */
    internal abstract fun onActiveChanged(active: Boolean)
    /**
     * Called only after open channels are filtered out and fromMessage has returned a non-null
     * message.
     */
    protected abstract fun onMessageReceived(source: CollectionEventSource, channel: BaseChannel, message: BaseMessage)
    /**
     * Called with a one-element list from the group handler; the feed handler never calls it.
     */
    protected abstract fun onMessageUpdated2(source: CollectionEventSource, channel: BaseChannel, message: List<BaseMessage>)
    /**
     * Receives only the id of the deleted message, not the message itself, for non-open channels.
     */
    protected abstract fun onMessageDeleted2(source: CollectionEventSource, channel: BaseChannel, messageId: Long)

}
