package app.chat.listeners

import app.groupchannel.GroupChannel
import com.sendbird.android.user.User
import poll.PollUpdateEvent
import poll.PollVoteEvent

/**
 * Adds open channel events on top of the base callbacks, all with empty defaults, while
 * onMessageUpdated stays abstract. These callbacks take GroupChannel rather than BaseChannel, so
 * overrides must use that type.
 */
abstract class OpenChannelHandler: BaseChannelHandler() {

    /**
     * Triggered when the information of an Open Channel is changed.
     *
     * @param channel an Open Channel whose information is changed.
     */
    open fun onOpenChannelChanged(channel: GroupChannel) {

    }

    /**
     * Triggered when an Open Channel is deleted.
     *
     * @param channel an Open Channel which is deleted.
     */
    open fun onOpenChannelDeleted(channel: GroupChannel) {

    }

    /**
     * Triggered with a timestamp for an Open Channel.
     *
     * @param channel a Open Channel.
     * @param timestamp a current timestamp.
     */
    open fun onOpenChannelTimestamp(channel: GroupChannel, timestamp: Long) {

    }

    /**
     * Called when a poll in the channel changes; the default ignores it.
     */
    internal open fun onPollUpdated(channel: GroupChannel, pollUpdateEvent: PollUpdateEvent) {

    }

    /**
     * Called when a vote is cast on a poll in the channel; the default ignores it.
     */
    internal open fun onPollVoted(channel: GroupChannel, pollVoteEvent: PollVoteEvent) {

    }

    /**
     * Triggered when the current user enters an Open Channel.
     *
     * @param channel an Open Channel that the current user has entered.
     */
    open fun onUserEntered(channel: GroupChannel) {

    }

    /**
     * Triggered when the current user exits an Open Channel.
     *
     * @param channel an Open Channel that the current user has exited.
     */
    open fun onUserExited(channel: GroupChannel) {

    }

    /**
     * Triggered when a user invites another user to an Open Channel.
     *
     * @param channel an Open Channel where [user] invites [invitee]
     * @param user a user who invited another user to the Open Channel, or `null`.
     * @param invitee a user who is invited to the Open Channel.
     */
    open fun onUserInvited(channel: GroupChannel, user: User?, invitee: User) {

    }

    /**
     * Triggered when a user leaves an Open Channel.
     *
     * @param channel an Open Channel that a [user] left.
     * @param user a user who left the Open Channel.
     */
    open fun onUserLeft(channel: GroupChannel, user: User) {

    }

    /**
     * Triggered when a user is kicked from an Open Channel.
     *
     * @param channel an Open Channel where [user] is kicked from.
     * @param user a user who is kicked from the Open Channel
     */
    open fun onUserKicked(channel: GroupChannel, user: User) {

    }

    /**
     * Triggered when users are invited to a channel.
     *
     * @param channel a GroupChannel
     * @param inviter a user who invited the other users, or `null`.
     * @param invitees invited users
     */
    open fun onUsersInvited(
        channel: GroupChannel,
        inviter: User?,
        invitees: List<User>
    ) {
    }

    /**
     * Triggered when the participants of a channel change.
     * @param channel The updated Group Channel.
     */
    open fun onParticipantsChanged(
        channel: GroupChannel
    ) {
    }

    /**
     * Triggered with an updated list of Group Channels.
     * @param groupChannels The updated Group Channel list.
     */
    open fun onGroupChannelsChanged(groupChannels: List<GroupChannel>) {
    }

    open fun onUserDeclinedInvitation(channel: GroupChannel, inviter: User?, invitee: User) {
    }

    open fun onUserReceivedInvitation(channel: GroupChannel, inviter: User?, invitees: List<User>) {
    }

    open fun onUserJoined(channel: GroupChannel, user: User) {
    }

    open fun onDeliveryStatusUpdated(channel: GroupChannel) {
    }

    open fun onReadStatusUpdated(channel: GroupChannel) {
    }

    open fun onTypingStatusUpdated(channel: GroupChannel) {
    }

    open fun onPinnedMessageUpdated(channel: GroupChannel) {
    }

    open fun onGroupChannelHidden(channel: GroupChannel) {
    }

    /**
     * The member counts of the channels changed; handed on to [onGroupChannelsChanged].
     */
    open fun onChannelMemberCountChanged(groupChannels: List<GroupChannel>) {
        onGroupChannelsChanged(groupChannels)
    }
}
