/*
 * Builds message objects from JSON or from received commands, and builds pending messages from
 * create params. createFromJson stamps the channel onto the payload and reads its "type".
 * createMessage2 maps that type through MessageSyncType.fromValue, and createByType picks the
 * class. Unknown or missing types are logged and return null instead of throwing.
 * createFromCommand reuses the same path and marks the result SUCCEEDED. The params extension
 * functions go through the params constructors, which produce PENDING messages.
 */
package app.message

import app.channel.sync.ChannelEventProcessor
import app.command.Command
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import logging.Logger2
import app.messagesync.MessageType as MessageSyncType
import app.session2.SessionState
import app.sendbird.util.getBooleanOrDefault as getBoolean
import app.sendbird.util.getJsonArray as getJsonArrayOrNull
import app.sendbird.util.getString as getStringOrNull
import com.google.gson.JsonObject
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.MultipleFilesMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import commands.ReceiveSBCommand

abstract class MessageFactory {

    companion object {
        fun createFromJson(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            obj: JsonObject,
            channelUrl: String,
            channelType: ChannelType?,
        ): AbstractMessage? {
            // The caller's object is changed in place; a null channelType is stored as the group
            // type.
            obj.addProperty("channel_url", channelUrl)
            obj.addProperty("channel_type", channelType?.value ?: ChannelType.GROUP.value)

            // The return inside this block leaves createFromJson, so a payload without "type"
            // yields null.
            val messageType = obj.getStringOrNull("type") ?: let {
                Logger2.error("createMessage() with unknown message type : $obj")
                return null
            }

            return createMessage2(context, channelManager, messageType, obj)
        }

        fun createMessage2(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            messageType: String,
            payload: JsonObject,
        ): AbstractMessage? {
            // Only an unrecognised type string reaches the run branch, because createByType never
            // returns null.
            return MessageSyncType.fromValue(messageType)?.let {
                createByType(context, channelManager, it, payload)
            } ?: run {
                Logger2.error("Discard a command: $messageType")
                null
            }
        }

        private fun createByType(
            context: SessionState,
            sdkContext: ChannelEventProcessor,
            command: MessageSyncType,
            json: JsonObject,
        ): AbstractMessage {
            // This when has no else branch, so these three cases cover every MessageSyncType
            // value.
            return when(command) {
                MessageSyncType.USER_MESSAGE -> UserMessage(
                    context = context,
                    channelManager = sdkContext,
                    jsonObject = json,
                )
                MessageSyncType.FILE_MESSAGE -> {
                    val files = json.getJsonArrayOrNull("files")
                    val isMultipleFileMessage = json.getBoolean("is_multiple_files_message", false)
                    // Two or more "files" entries, or the flag alone, choose AdminMessage2; a
                    // single entry with the flag false gives a FileMessage.
                    if (files?.size()?.let { it >= 2 } == true || isMultipleFileMessage) {
                        AdminMessage2( // multiple file message
                            context = context,
                            sdkContext = sdkContext,
                            json = json
                        )
                    } else {
                        FileMessage(
                            context = context,
                            channelManager = sdkContext,
                            obj = json,
                        )
                    }
                }
                MessageSyncType.ADMIN_MESSAGE -> {
                    AdminMessage(
                        context = context,
                        channelManager = sdkContext,
                        jsonObject = json,
                    )
                }
            }
        }

        fun createFromCommand(context: SessionState, channelManager: ChannelEventProcessor, command: Command?): AbstractMessage? {
            // Any other command, including null, yields no message.
            if (command !is ReceiveSBCommand) return null

            // The command type's enum name serves as the type string, so it must match a
            // MessageSyncType value or the message is discarded.
            return createMessage2(context, channelManager, command.commandType.name, command.json)
                ?.also { it.status = SendStatus.SUCCEEDED }
        }

        fun FileMessageCreateParams.createFileMessage(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            channel: BaseChannel,
        ): FileMessage {
            // The returned message is PENDING, and its file details come from these params.
            return FileMessage(
                context = context,
                channelManager = channelManager,
                channel = channel,
                params = this
            )
        }

        fun MultipleFilesMessageCreateParams.createMultipleFilesMessage(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            channel: BaseChannel,
        ): AdminMessage2 {
            // Builds the multi-file message from params, as createByType does from JSON.
            return AdminMessage2(
                context = context,
                sdkContext = channelManager,
                channel = channel,
                params = this
            )
        }

        fun UserMessageCreateParams.createUserMessage(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            channel: BaseChannel,
        ): UserMessage {
            // The pending message shows the text it sends until the server's copy replaces it.
            return UserMessage(
                context = context,
                channelManager = channelManager,
                channel = channel,
                params = this
            ).also { it.setMessage(message) }
        }
    }
}
