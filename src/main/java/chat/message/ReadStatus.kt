/*
 * Pairs a lastDate instant with a count of unread messages.
 */
package chat.message

import kotlinx.datetime.Instant as j_2

data class ReadStatus(val lastDate: j_2, val unreadMessageCount: Int)
