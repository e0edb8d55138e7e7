package app.chat.listeners

import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.message.BaseMessage
import app.message.ReactionEvent
import app.message.ThreadInfoUpdateEvent
import app.groupchannel.OpenChannel
import poll.Poll
import poll.PollVoteEvent
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User

/**
 * Sealed, so only handlers in this package can extend it. Every callback but onMessageUpdated has
 * an empty default, so a subclass overrides just the events it cares about and must always supply
 * onMessageUpdated. Each callback takes the channel the event happened in, so one handler can
 * serve many channels.
 */
sealed class BaseChannelHandler {
    /**
     * Triggered when a Group Channel or Open Channel is deleted.
     *
     * @param channel a deleted Group Channel or Open Channel.
     */
    open fun onChannelDeleted(channel: BaseChannel) {}

    /**
     * Triggered when the URL of a Group Channel or Open Channel is changed.
     *
     * @param channelUrl     updated URL of the Group Channel.
     * @param channelType a channelType.
     * Refer to [ChannelType].
     */
    open fun onChannelUrlChanged(channelUrl: String, channelType: ChannelType) {}

    /**
     * Triggered when a Group Channel or Open Channel is hidden by a user.
     *
     * @param channel a hidden Group Channel or Open Channel.
     */
    open fun onChannelHidden(channel: BaseChannel) {}

    /**
     * Triggered when a Group Channel or Open Channel is unhidden by a user.
     *
     * @param channel an unhidden Group Channel or Open Channel.
     */
    open fun onChannelUnhidden(channel: BaseChannel) {}

    /**
     * Triggered when a message has been sent in a Group Channel or Open Channel.
     *
     * @param channel a Group Channel or an Open Channel where [message] is sent.
     * @param message a message sent in the Group Channel or Open Channel.
     */
    open fun onMessageSent(channel: BaseChannel, message: BaseMessage) {}

    /**
     * Triggered when a message has been deleted in a Group Channel or Open Channel.
     *
     * @param channel a Group Channel or Open Channel where messageId deleted.
     * @param messageId a deleted message ID in the Group Channel or Open Channel.
     */
    open fun onMessageDeleted(channel: BaseChannel, messageId: Long) {}

    /**
     * Triggered when a message has been updated in a Group Channel or Open Channel.
     *
     * @param channel a Group Channel or Open Channel where [message] updated.
     * @param message an updated message in the Group Channel or Open Channel.
     */
    abstract fun onMessageUpdated(channel: BaseChannel, message: BaseMessage)

    /**
     * Triggered when a receiver reads a message in a Group Channel.
     *
     * @param channel a Group Channel where [message] read.
     * @param message a Read message in the Group Channel.
     */
    open fun onMessageRead(channel: BaseChannel, message: BaseMessage) {}

    /**
     * Triggered when one or more message metadata counters has been updated or deleted.
     *
     * @param channel a Group Channel or Open Channel where metaCounter updated.
     * @param metaCounterMap A meta counter map that was updated or deleted.
     */
    open fun onMetaCountersUpdated(
        channel: BaseChannel,
        metaCounterMap: Map<String, Int>
    ) {
    }

    /**
     * Triggered when one or more message metadata keys has been delete.
     *
     * @param channel a Group Channel or Open Channel where metaCounter deleted.
     * @param keys A key list that was deleted.
     */
    open fun onMetaCountersDeleted(
        channel: BaseChannel,
        keys: List<String>
    ) {
    }

    /**
     * Triggered when new metadata counters are created.
     *
     * @param channel a Group Channel or Open Channel where metaCounter created.
     * @param metaCounterMap A new meta counter map.
     */
    open fun onMetaCountersCreated(
        channel: BaseChannel,
        metaCounterMap: Map<String, Int>
    ) {
    }

    /**
     * Triggered when new metadata key-value pairs are created.
     *
     * @param channel a Group Channel or Open Channel where metaData created.
     * @param metaDataMap A metadata map that was created.
     */
    open fun onMetaDataCreated(
        channel: BaseChannel,
        metaDataMap: Map<String, String>
    ) {
    }

    /**
     * Triggered when one or more message metadata keys has been delete.
     *
     * @param channel a Group Channel or Open Channel where metaData deleted.
     * @param keys A key list that was deleted.
     */
    open fun onMetaDataDeleted(
        channel: BaseChannel,
        keys: List<String>
    ) {
    }

    /**
     * Triggered when the metadata of a Group Channel or Open Channel is updated.
     *
     * @param channel a Group Channel or Open Channel where metaData updated.
     * @param metaDataMap A metadata map that was updated.
     */
    open fun onMetaDataUpdated(
        channel: BaseChannel,
        metaDataMap: Map<String, String>
    ) {
    }

    /**
     * Triggered when a Group Channel is frozen.
     *
     * @param channel a Group Channel will be frozen.
     */
    open fun onChannelFrozen(channel: BaseChannel) {}

    /**
     * Triggered when message reaction is updated.
     *
     * @param channel a Group Channel where reaction event occur.
     * @param reactionEvent Contains message ID and list of reactions.
     */
    open fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent) {}

    /**
     * Triggered when message threaded info is updated.
     *
     * @param channel a Group Channel where the thread info update occurred.
     * @param threadInfoUpdateEvent Contains information about thread info updated.
     */
    open fun onThreadInfoUpdated(channel: BaseChannel, threadInfoUpdateEvent: ThreadInfoUpdateEvent) {}

    /**
     * Triggered when a user in a Group Channel is muted by another user.
     *
     * @param channel a Group Channel where [restrictedUser] is muted to send messages.
     * @param restrictedUser A user who is being muted by another user in the Group Channel.
     */
    open fun onUserMuted(channel: BaseChannel, restrictedUser: RestrictedUser) {}

    /**
     * Triggered when a user in a Group Channel is unmuted by another user.
     *
     * @param channel a Group Channel where [user] is unmuted.
     * @param user A user who is being unmuted by another user in the Group Channel.
     */
    open fun onUserUnmuted(channel: BaseChannel, user: User) {}

    /**
     * Triggered when a user is banned from a Group Channel.
     *
     * @param channel a Group Channel where [user] is banned from.
     * @param user a banned user.
     */
    open fun onUserBanned(channel: BaseChannel, user: User) {}

    /**
     * Triggered when a user is unbanned from a Group Channel.
     *
     * @param channel a Group Channel where [user] is unbanned from.
     * @param user an unbanned user.
     */
    open fun onUserUnbanned(channel: BaseChannel, user: User) {}

    /** Triggered when the channel is deleted; only its URL is known then. */
    open fun onChannelDeleted(channelUrl: String) {}

    /** Triggered when a property of the channel changes. */
    open fun onChannelChanged(channel: BaseChannel) {}

    /** Triggered when a message arrives in the channel. */
    open fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {}

    /** Triggered when a message that mentions the current user arrives. */
    open fun onMentionReceived(channel: BaseChannel, message: BaseMessage) {}

    /** Triggered when the pinned messages of the channel change. */
    open fun onPinnedMessageUpdated(channel: BaseChannel) {}

    /** Triggered when a user enters an Open Channel. */
    internal open fun onUserEntered(channel: OpenChannel, user: User) {}

    /** Triggered when a user exits an Open Channel. */
    internal open fun onUserExited(channel: OpenChannel, user: User) {}

    /** Triggered when the participant count of Open Channels changes. */
    internal open fun onChannelParticipantCountChanged(channels: List<OpenChannel>) {}

    /** Triggered when a poll of the channel is deleted. */
    open fun onPollDeleted(channel: BaseChannel, pollId: Long) {}

    /** Triggered when a poll of the channel is updated. */
    internal open fun onPollUpdated(channel: BaseChannel, poll: Poll) {}

    /** Triggered when a vote is cast on a poll of the channel. */
    internal open fun onPollVoted(channel: BaseChannel, pollVoteEvent: PollVoteEvent) {}

    /** Triggered when the channel is unfrozen. */
    open fun onChannelUnfrozen(channel: BaseChannel) {}

    /** Triggered when the operators of the channel change. */
    open fun onOperatorUpdated(channel: BaseChannel) {}
}
