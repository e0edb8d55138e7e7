/*
 * Carries a list of channel URLs, a token string and a flag saying whether more results follow.
 */
package app.sync

internal data class ChannelSyncResult(
    val urlList: List<String>,
    val token: String,
    val hasNext: Boolean
)
