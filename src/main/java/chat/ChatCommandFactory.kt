/*
 * Turns a raw chat payload into a received-command object, using its first four characters to pick
 * the command class and passing the rest as that command's fields. Only some commands also get the
 * session state. Any unknown prefix, or any exception thrown while building a command, is logged
 * and turned into null.
 */
package chat

import commands.ReceiveSBCommand
import chat.commands.ChannelMemberCountCommand
import chat.commands.PollEventCommand
import chat.commands.ReceivedAdminEditCommand
import chat.commands.ReceivedAdminMessageCommand
import chat.commands.ReceivedBroadcastMessageCommand
import chat.commands.ReceivedDeleteMessageCommand
import chat.commands.ReceivedDeliveryReceiptCommand
import chat.commands.ReceivedEnterChannelCommand
import chat.commands.ReceivedExitChannelCommand
import chat.commands.ReceivedFileEditCommand
import chat.commands.ReceivedFileMessageCommand
import chat.commands.ReceivedMediaEditCommand
import chat.commands.ReceivedMemberReadCommand
import chat.commands.ReceivedReadReceiptCommand
import chat.commands.ReceivedReplyCountCommand
import chat.commands.ReceivedSyncEventCommand
import chat.commands.ReceivedThreadInfoCommand
import chat.commands.ReceivedUserMessageCommand
import chat.commands.VoteCommand
import logging.Logger2
import app.command.CommandFactory
import app.command.CommandType
import app.session2.SessionState

/**
 * The session state given here is passed only to the member-read, sync-event, reply-count and
 * thread-info commands.
 */
class ChatCommandFactory(private val context: SessionState) : CommandFactory {

    private val factoryId = "chat_command_factory_id"

    /**
     * For example, "MESG" followed by its fields splits into command "MESG" and those fields,
     * which gives a ReceivedUserMessageCommand. A payload shorter than four characters becomes the
     * whole command with empty fields, so it matches no name and returns null.
     */
    override fun parse(payload: String): ReceiveSBCommand? {
        // The first four characters name the command, the rest are its fields
        val command = payload.take(4)
        val fields = payload.drop(4)

        // Returning null here means the caller sees a malformed payload the same way as an unknown
        // one.
        return try {
            when (command) {
                // READ is the only prefix that can produce two classes.
                // ConnectingState.isReadReceipt checks the fields to decide which one, and only
                // the member-read class gets the session state.
                CommandType.READ.name -> {
                    if (ConnectingState.isReadReceipt(fields)) ReceivedReadReceiptCommand(fields)
                    else ReceivedMemberReadCommand(context, fields)
                }
                CommandType.SYEV.name -> ReceivedSyncEventCommand(context, fields)
                CommandType.DLVR.name -> ReceivedDeliveryReceiptCommand(fields)
                CommandType.MESG.name -> ReceivedUserMessageCommand(fields)
                CommandType.FILE.name -> ReceivedFileMessageCommand(fields)
                CommandType.BRDM.name -> ReceivedBroadcastMessageCommand(fields)
                CommandType.ADMM.name -> ReceivedAdminMessageCommand(fields)
                CommandType.MEDI.name -> ReceivedMediaEditCommand(fields)
                CommandType.FEDI.name -> ReceivedFileEditCommand(fields)
                CommandType.AEDI.name -> ReceivedAdminEditCommand(fields)
                CommandType.MRCT.name -> ReceivedReplyCountCommand(context, fields)
                CommandType.DELM.name -> ReceivedDeleteMessageCommand(fields)
                CommandType.MTHD.name -> ReceivedThreadInfoCommand(context, fields)
                CommandType.ENTR.name -> ReceivedEnterChannelCommand(fields)
                CommandType.EXIT.name -> ReceivedExitChannelCommand(fields)
                CommandType.MCNT.name -> ChannelMemberCountCommand(fields)
                CommandType.PEDI.name -> PollEventCommand(fields)
                CommandType.VOTE.name -> VoteCommand(fields)
                else -> {
                    // Info logs only the prefix, while debug logs the full payload.
                    Logger2.info("Discard a command: $command")
                    Logger2.debug("Discard a command: $payload")
                    null
                }
            }
        } catch (e: Exception) {
            Logger2.error(e)
            null
        }
    }

    override fun getFactoryId(): String {
        return factoryId
    }
}
