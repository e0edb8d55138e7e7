/*
 * Implementations supply the two numbered methods and the other two forward to them;
 * startChannelSync always asks for the full sync, never for changelogs only.
 */
package app.channel.sync

/**
 * The background sync of the group channel list into the local cache: a back-sync per list order
 * plus the channel changelogs.
 */
interface ChannelSyncControl {
    /** Starts the syncs; with [changeLogsOnly] only the changelog syncs run. */
    fun startChannelSync2(changeLogsOnly: Boolean = false)

    fun stopChannelSync2()

    fun startChannelSync() = startChannelSync2()

    fun stopChannelSync() = stopChannelSync2()
}
