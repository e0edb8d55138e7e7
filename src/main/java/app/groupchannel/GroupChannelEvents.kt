/*
 * Extension functions that apply incoming message events to a group channel for the channel event
 * processor. The delete and update handlers change only the channel's own fields and return
 * whether anything changed. The purge handler hands its work to the channel manager's executor and
 * returns a future. The update path compares the command's mention data from before the edit with
 * the edited message.
 */
package app.groupchannel

import app.message.BaseMessage
import app.message.MentionType
import channel.CachePurgeRange
import chat.commands.ReceivedDeleteMessageCommand
import chat.commands.ReceivedUpdateMessageCommand
import java.util.concurrent.Callable
import java.util.concurrent.Future

/*
 * What the channel event processor applies to a group channel when a message event arrives.
 */

/**
 * A deleted message that is the channel's last message leaves the cached channel out of date (its
 * last message and the read state shown for it): the channel is marked dirty, so the next
 * getChannel fetches it again from the server instead of returning the cached copy.
 * @return true when the channel was marked
 */
internal fun GroupChannel.removeMessageFromReadReceipts(command: ReceivedDeleteMessageCommand): Boolean {
    // A command without a message id cannot match the last message, so nothing is marked.
    val messageId = command.messageId ?: return false
    if (lastMessage?.messageId != messageId) return false
    isDirty = true
    return true
}

/**
 * Applies an edited message: it replaces the last message when it is the same message, and a
 * mention that the edit added or removed for the current user moves the unread mention count
 * while the message is still unread.
 * @return true when the channel changed
 */
internal fun GroupChannel.applyUpdatedMessage(
    command: ReceivedUpdateMessageCommand,
    message: BaseMessage,
    cacheExisted: Boolean
): Boolean {
    // The && short-circuits, so updateLastMessage runs only when the ids match; for example, a
    // last message 7 and an edited message 9 leave changed false.
    var changed = lastMessage?.messageId == message.messageId && updateLastMessage(message, cacheExisted)

    val me = context.currentUserId ?: return changed
    val oldMentionType = command.oldMentionType ?: return changed
    // The count moves only for a message that still counts as unread: created after myLastRead and
    // not sent by the current user.
    if (!countsUnreadMentions() || message.createdAt <= myLastRead || BaseMessage.isSentBy(message, context.currentUser)) {
        return changed
    }
    val wasMentioned = oldMentionType == MentionType.CHANNEL ||
        command.oldMentionedUserIds.orEmpty().contains(me)
    val isMentioned = message.hasMention()
    if (wasMentioned != isMentioned) {
        // Example: a count of 2 becomes 3 when the edit added a mention; removing a mention from a
        // count of 0 stays at 0 through maxOf.
        setUnreadMentionCount(if (isMentioned) unreadMentionCount + 1 else maxOf(0, unreadMentionCount - 1))
        changed = true
    }
    return changed
}

/**
 * Drops the cached messages of this channel that [range] covers, on the processor's executor.
 * @return the number of dropped messages, when done
 */
internal fun GroupChannel.purgeCachedMessages(range: CachePurgeRange): Future<Int> =
    channelManager.executor.submit(Callable {
        // Passes a single (url, before) pair, so only this channel's messages are dropped.
        channelManager.channelCache.deleteMessagesBefore(listOf(url to range.before))
    })
