/*
 * The five callbacks return nothing. onUpgrade receives the version numbers before and after the
 * upgrade.
 */
package app.db

/**
 * Told how opening the local cache database goes: started, created (first open) or upgraded,
 * opened, and completed once it is ready for use.
 */
interface DatabaseCallback {
    fun onStarted()

    fun onCreate()

    fun onUpgrade(oldVersion: Int, newVersion: Int)

    fun onOpened()

    fun onCompleted()
}
