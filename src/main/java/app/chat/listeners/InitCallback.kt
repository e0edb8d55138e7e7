/*
 * Not a fun interface, since it has three methods; every implementation must supply all of them,
 * including onUpgraded.
 */
package app.chat.listeners

import com.sendbird.android.exception.SendbirdException

/**
 * Gets the outcome of SendbirdChat.init on the main thread: onUpgraded when the local cache
 * database is being migrated to a new version, then onSuccess or onFailed.
 */
interface InitCallback {
    fun onUpgraded()

    fun onSuccess()

    fun onFailed(e: SendbirdException)
}
