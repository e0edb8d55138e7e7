/*
 * Builds the URL for muting a user in an open or group channel, URL-encoding the channel URL and
 * the user id into the chosen endpoint template.
 */
package app.chat.mute

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.UrlUtils.urlEncode

class MuteUserRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    userId: String?
) : ApiRequest2 {

    /**
     * The template is chosen first; the encoded channel URL and then the encoded user id are
     * passed as its format arguments.
     */
    override val url: String = String.format(
        if (isOpenChannel) ApiEndpoint.OPENCHANNELS_CHANNELURL_MUTE_USERID.publicUrl()
        else ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE_USERID.publicUrl(),
        urlEncode(channelUrl),
        userId?.let { urlEncode(it) }
    )

    override val userId: String? = userId
}
