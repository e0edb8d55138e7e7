/*
 * Maps each cat code to a category. Only CHANNEL_PROP_CHANGED is marked withoutCache; every other
 * entry takes the false default.
 */
package app.channel.sync

/**
 * The kind of a channel event, by its "cat" code. [useWithoutCache]: the event carries too little to
 * update a cached copy of the channel, so the channel is fetched from the server before it is applied.
 */
enum class ChannelEventCategory(val value: Int, private val withoutCache: Boolean = false) {
    NONE(0),
    CHANNEL_JOIN(10000),
    CHANNEL_LEAVE(10001),
    CHANNEL_OPERATOR_CHANGED(10002),
    CHANNEL_INVITE(10020),
    CHANNEL_DECLINE_INVITE(10022),
    CHANNEL_ENTER(10102),
    CHANNEL_EXIT(10103),
    USER_CHANNEL_UNMUTE(10200),
    USER_CHANNEL_MUTE(10201),
    USER_CHANNEL_UNBAN(10600),
    USER_CHANNEL_BAN(10601),
    CHANNEL_UNFREEZE(10700),
    CHANNEL_FREEZE(10701),
    TYPING_START(10900),
    TYPING_END(10901),
    CHANNEL_PROP_CHANGED(11000, true),
    CHANNEL_META_DATA_CHANGED(11100),
    CHANNEL_META_COUNTERS_CHANGED(11200),
    CHANNEL_PINNED_MESSAGE_UPDATED(11300),
    CHANNEL_DELETED(12000),
    CHANNEL_HIDDEN(13000),
    CHANNEL_UNHIDDEN(13001);

    fun useWithoutCache(): Boolean = withoutCache

    /**
     * from scans values() on each call and compares by code; a null code matches no entry and also
     * gives NONE. Example: 10701 gives CHANNEL_FREEZE, while 10702 gives NONE.
     */
    companion object {
        /** An unknown code gives [NONE], which no handler acts on. */
        @JvmStatic
        fun from(value: Int?): ChannelEventCategory = values().firstOrNull { it.value == value } ?: NONE
    }
}
