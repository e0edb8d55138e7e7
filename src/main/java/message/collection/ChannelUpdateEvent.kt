/*
 * Defines the closed set of channel and connection events a collection can report. Events with no
 * payload are singletons, and the rest are data classes holding the message, users, metadata maps
 * or keys involved. Because the hierarchy is sealed, a when over ChannelUpdateEvent can cover
 * every case without an else branch.
 */
package message.collection

import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.User
import app.message.BaseMessage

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
     * Payload properties are private, so callers cannot read them, yet the generated equals,
     * hashCode and toString still use them.
     */
    data class MentionReceived(private val message: BaseMessage) : ChannelUpdateEvent()

    data class UserMuted(private val restrictedUser: RestrictedUser) : ChannelUpdateEvent()

    data class UserUnmuted(private val user: User) : ChannelUpdateEvent()

    data class UserBanned(private val user: User) : ChannelUpdateEvent()

    data class UserUnbanned(private val user: User) : ChannelUpdateEvent()

    data class MetaDataCreated(private val metaDataMap: Map<*, *>) : ChannelUpdateEvent()

    data class MetaDataUpdated(private val metaDataMap: Map<*, *>) : ChannelUpdateEvent()

    /**
     * Deletion events carry only the removed keys, not their values.
     */
    data class MetaDataDeleted(private val keys: List<*>) : ChannelUpdateEvent()

    data class MetaCountersCreated(private val metaCounterMap: Map<*, *>) : ChannelUpdateEvent()

    data class MetaCountersUpdated(private val metaCounterMap: Map<*, *>) : ChannelUpdateEvent()

    data class MetaCountersDeleted(private val keys: List<*>) : ChannelUpdateEvent()

    /**
     * The inviter may be null, and the invitees list is untyped, so its element type is not
     * checked.
     */
    data class UserReceivedInvitation(private val inviter: User?, private val invitees: List<*>) : ChannelUpdateEvent()

    data class UserDeclinedInvitation(private val inviter: User?, private val invitee: User) : ChannelUpdateEvent()

    data class UserJoined(private val user: User) : ChannelUpdateEvent()

    data class UserLeft(private val user: User) : ChannelUpdateEvent()
}
