package message.collection

import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User
import message.ChatMessage

/**
 * Events a channel view reacts to; singletons carry no data, while data classes keep their payload
 * private, so two events are equal only when their payloads are equal.
 */
sealed class ChannelUpdateEvent {

    object ChannelCreated : ChannelUpdateEvent()

    object ChannelChanged : ChannelUpdateEvent()

    object ChannelDeleted : ChannelUpdateEvent()

    object ChannelHidden : ChannelUpdateEvent()

    object ChannelUnhidden : ChannelUpdateEvent()

    object ChannelFrozen : ChannelUpdateEvent()

    object ChannelUnfrozen : ChannelUpdateEvent()

    object ChannelDisconnected : ChannelUpdateEvent()

    object ConnectionEstablished : ChannelUpdateEvent()

    object ConnectionLost : ChannelUpdateEvent()

    object ReconnectStarted : ChannelUpdateEvent()

    object ReconnectSucceeded : ChannelUpdateEvent()

    object ReconnectFailed : ChannelUpdateEvent()

    /**
     * Fired when a message mentions the current user; the message itself is the payload.
     */
    data class OnMentionReceived(private val message: ChatMessage) : ChannelUpdateEvent()

    /**
     * Mute and ban carry a RestrictedUser, while their reversals carry a plain User.
     */
    data class OnUserMuted(private val restrictedUser: RestrictedUser) : ChannelUpdateEvent()

    data class OnUserUnmuted(private val user: User) : ChannelUpdateEvent()

    data class OnUserBanned(private val restrictedUser: RestrictedUser) : ChannelUpdateEvent()

    data class OnUserUnbanned(private val user: User) : ChannelUpdateEvent()

    /**
     * Metadata and meta counter payloads are untyped maps, and deletions pass only the removed
     * keys.
     */
    data class OnMetaDataCreated(private val metaDataMap: MutableMap<*, *>) : ChannelUpdateEvent()

    data class OnMetaDataUpdated(private val metaDataMap: MutableMap<*, *>) : ChannelUpdateEvent()

    data class OnMetaDataDeleted(private val keys: MutableList<*>) : ChannelUpdateEvent()

    data class OnMetaCountersCreated(private val metaCounterMap: MutableMap<*, *>) : ChannelUpdateEvent()

    data class OnMetaCountersUpdated(private val metaCounterMap: MutableMap<*, *>) : ChannelUpdateEvent()

    data class OnMetaCountersDeleted(private val keys: MutableList<*>) : ChannelUpdateEvent()

    /**
     * Inviter may be null; invitees is an untyped list holding everyone invited in one event.
     */
    data class OnUserReceivedInvitation(private val inviter: User?, private val invitees: MutableList<*>) : ChannelUpdateEvent()

    data class OnUserDeclinedInvitation(private val inviter: User?, private val invitee: User) : ChannelUpdateEvent()

    data class OnUserJoined(private val user: User) : ChannelUpdateEvent()

    data class OnUserLeft(private val user: User) : ChannelUpdateEvent()
}
