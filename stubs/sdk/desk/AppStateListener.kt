// A stand-in for the chat support SDK's ticket (desk.*), which no registry serves. A ticket belongs to
// one support channel of the chat client the app already has: it is looked up through that client, and
// its status is read from the channel's data ({"ticket": {"status": ...}}) as the server stores it.
package desk

import app.groupchannel.GroupChannel
import com.google.gson.JsonParser
import com.sendbird.android.exception.SendbirdException

class AppStateListener(var status: String?) {

    fun interface GetTicketHandler {
        fun onResult(ticket: AppStateListener, e: SendbirdException?)
    }

    companion object {
        /**
         * Loads the ticket of the support channel at [channelUrl]. On an error the handler still gets
         * a ticket, without a status, alongside the error.
         */
        @JvmStatic
        fun getByChannelUrl(channelUrl: String, handler: GetTicketHandler) {
            GroupChannel.getChannel(channelUrl) { channel, e ->
                if (e != null || channel == null) {
                    handler.onResult(
                        AppStateListener(null),
                        e ?: SendbirdException("No channel at $channelUrl.", null, 400201)
                    )
                } else {
                    handler.onResult(AppStateListener(statusOf(channel.dataField)), null)
                }
            }
        }

        /** The ticket status in a channel's data, or null when the data holds none. */
        internal fun statusOf(data: String): String? = try {
            val ticket = JsonParser.parseString(data).asJsonObject.getAsJsonObject("ticket")
            ticket?.get("status")?.takeUnless { it.isJsonNull }?.asString
        } catch (e: Exception) {
            null
        }
    }
}
