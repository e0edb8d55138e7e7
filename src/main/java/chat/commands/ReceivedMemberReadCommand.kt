/*
 * Parses a READ command into a Member built from the whole payload, plus an "is_excluded" flag
 * that defaults to false. It shares the READ type with ReceivedReadReceiptCommand.
 */
package chat.commands

import app.command.CommandType
import com.sendbird.android.user.Member
import app.session2.SessionState
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class ReceivedMemberReadCommand(
    context: SessionState,
    payload: String,
) : ReceiveSBCommand(
    type = CommandType.READ,
    payload = payload,
) {
    val member: Member = Member(context, json)

    val isExcluded: Boolean =
        JsonUtils.getBooleanOrDefault(json, "is_excluded", false)
}
