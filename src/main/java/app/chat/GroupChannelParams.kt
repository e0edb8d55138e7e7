package app.chat

import g7.a_2
import r6.x_2
import app.command.h_2

class GroupChannelParams(private val channelUrl: String,
                         private val distinct: Boolean,
                         private val showLatestMessage: Boolean,
                         private val enabled: Boolean) : h_2 {



    /**
     * The channel URL goes through x_2.e before it is put into the format string, and the template
     * depends on distinct.
     */
    private val url = java.lang.String.format(a_2.GROUPCHANNELS_CHANNELURL.url(distinct), x_2.e(channelUrl))

    override fun D() : String = url

    override val k: Boolean = false
    /**
     * c is always the inverse of distinct.
     */
    override val c: Boolean = distinct.not()

    override fun getParams(): Map<String, String> =
        mapOf(
        Pair("member", true.toString()),
        Pair("show_conversation", true.toString()),
        Pair("show_read_receipt", true.toString()),
        Pair("show_delivery_receipt", true.toString()),
        Pair("show_latest_message", showLatestMessage.toString()) )

    override fun g(): Boolean = this.enabled
    /**
     * The key joins class name, channel URL and showLatestMessage, so two instances differing only
     * in distinct or enabled produce the same key.
     */
    override fun j(): String =  "${this::class.java.simpleName}_${this.channelUrl}_${this.showLatestMessage}"


}
