/*
 * Each constant holds a relative path; url prepends "/v3/", plus "sdk/" when sdk is true, and
 * callers then format the %s placeholders in the order they appear in the path.
 */
package app.endpoint

/**
 * Paths of the chat REST API. A path holds one %s per id in it (channel URL, user id), to be
 * filled with String.format after encoding. [url] with true puts the path under the SDK-only
 * "sdk/" prefix; [publicUrl] is the public form.
 */
enum class ApiEndpoint(private val path: String) {
    GROUPCHANNELS_CHANNELURL("group_channels/%s"),
    OPENCHANNELS_CHANNELURL("open_channels/%s"),
    GROUPCHANNELS_CHANNELURL_MESSAGES("group_channels/%s/messages"),
    OPENCHANNELS_CHANNELURL_MESSAGES("open_channels/%s/messages"),
    GROUPCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS("group_channels/%s/messages/changelogs"),
    OPENCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS("open_channels/%s/messages/changelogs"),
    GROUPCHANNELS_CHANNELURL_MESSAGES_GAP("group_channels/%s/messages_gap"),
    GROUPCHANNELS_POLLS_CHANGELOG("group_channels/%s/polls/changelogs"),
    OPENCHANNELS_POLLS_CHANGELOG("open_channels/%s/polls/changelogs"),
    /**
     * Two placeholders, filled in argument order: the channel URL first, then the user id.
     */
    GROUPCHANNELS_CHANNELURL_MUTE_USERID("group_channels/%s/mute/%s"),
    OPENCHANNELS_CHANNELURL_MUTE_USERID("open_channels/%s/mute/%s"),
    USERS_USERID_MYGROUPCHANNELS("users/%s/my_group_channels"),
    USERS_USERID_MYGROUPCHANNELS_CHANGELOGS("users/%s/my_group_channels/changelogs"),
    USERS_USERID_SESSION_KEY("users/%s/session_key"),
    USERS_USERID_PUSH_TYPE("users/%s/push/%s"),
    /**
     * This and the three below have no placeholder, so their URLs are complete as returned.
     */
    STORAGE_FILE("storage/file"),
    APP_SETTINGS("app_settings"),
    SDK_STATISTICS("statistics"),
    NOTIFICATION_STATISTICS("notification_statistics");

    /**
     * E.g. GROUPCHANNELS_CHANNELURL.url(true) gives "/v3/sdk/group_channels/%s" and url(false)
     * gives "/v3/group_channels/%s"; the placeholder is left for the caller.
     */
    fun url(sdk: Boolean): String = "/v3/" + (if (sdk) "sdk/" else "") + path

    fun publicUrl(): String = url(false)
}
