/*
 * Declares the controls of the background message sync: running one request with an optional
 * listener, starting and stopping the default sync, and dropping channels by URL.
 */
package app.messagesync

import app.sync.BaseSync
import app.sync.SyncRequest

/**
 * The background message sync of the local cache: requests are queued per channel and run by a
 * pool of workers while caching is on.
 */
interface MessageSyncControl {
    fun runSync(params: SyncRequest, listener: BaseSync.Listener?)

    fun startDefaultSync()

    fun stopSync()

    fun disposeChannels(channelUrls: Collection<String>)
}
