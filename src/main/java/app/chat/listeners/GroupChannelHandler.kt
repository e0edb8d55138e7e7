/*
 * Narrows the sealed base handler for group channels. It gives empty bodies to the hidden,
 * metadata, meta-counter, frozen, reaction, thread-info, mute and ban callbacks, so subclasses
 * override only the events they need. onMessageUpdated stays abstract from the base, and this
 * class adds the internal abstract onGroupEvent, which receives a FeedChannel. Any concrete
 * subclass must implement both.
 */
package app.chat.listeners

import app.groupchannel.BaseChannel
import app.groupchannel.FeedChannel
import app.message.ReactionEvent
import app.message.ThreadInfoUpdateEvent
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User

/**
 * Sitting in the same package as the sealed BaseChannelHandler is what lets this class extend it.
 * The overrides below stay open, because override implies open unless marked final.
 */
abstract class GroupChannelHandler : BaseChannelHandler() {
    override fun onChannelHidden(channel: BaseChannel) {}
    override fun onChannelUnhidden(channel: BaseChannel) {}
    override fun onMetaCountersUpdated(channel: BaseChannel, metaCounterMap: Map<String, Int>) {}
    override fun onMetaCountersDeleted(channel: BaseChannel, keys: List<String>) {}
    override fun onMetaCountersCreated(channel: BaseChannel, metaCounterMap: Map<String, Int>) {}
    override fun onMetaDataCreated(channel: BaseChannel, metaDataMap: Map<String, String>) {}
    override fun onMetaDataDeleted(channel: BaseChannel, keys: List<String>) {}
    override fun onMetaDataUpdated(channel: BaseChannel, metaDataMap: Map<String, String>) {}

    override fun onChannelFrozen(channel: BaseChannel) {}
    override fun onReactionUpdated(channel: BaseChannel, reactionEvent: ReactionEvent) {}
    override fun onThreadInfoUpdated(channel: BaseChannel, threadInfoUpdateEvent: ThreadInfoUpdateEvent) {}

    override fun onUserMuted(channel: BaseChannel, restrictedUser: RestrictedUser) {}
    override fun onUserUnmuted(channel: BaseChannel, user: User) {}
    override fun onUserBanned(channel: BaseChannel, user: User) {}
    override fun onUserUnbanned(channel: BaseChannel, user: User) {}

    /**
     * Triggered when a group channel event occur.
     *
     * @param event A Group Channel event which should be handled.
     */
    internal abstract fun onGroupEvent(event: FeedChannel)

}
