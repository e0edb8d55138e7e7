/*
 * Maps a channel list order to the key strings for its changelog sync token, its synced channel
 * token and its synced channel URLs, so each order keeps separate values. LATEST_LAST_MESSAGE and
 * CHANNEL_NAME_ALPHABETICAL have their own keys, and every other order shares the chronological
 * key.
 */
package app.channel.sync

import app.channel.query.ChannelListOrder

private fun ChannelListOrder.changelogSyncTokenKey(): String {
    return when (this) {
        ChannelListOrder.LATEST_LAST_MESSAGE -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE"
        ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL"
        else -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL"
    }
}

internal fun ChannelListOrder.getSyncedChannelTokenKey(): String {
    return when (this) {
        ChannelListOrder.LATEST_LAST_MESSAGE -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE_V2"
        ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL_V2"
        else -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL_V2"
    }
}

private fun ChannelListOrder.syncedChannelUrlsKey(): String = when (this) {
    ChannelListOrder.LATEST_LAST_MESSAGE -> "KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE"
    ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL"
    else -> "KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL"
}

/**
 * Property forms of the private key functions, for callers that read a key as a property.
 */
val ChannelListOrder.changelogSyncTokenKey get() = changelogSyncTokenKey()
val ChannelListOrder.syncedChannelUrlsKey get() = syncedChannelUrlsKey()
