/*
 * A singleton whose LocaleManager is created once and returned by every getHandler call.
 */
package app.locale

/**
 * Holds the one handler that LocaleItem resolves tags and the default locale through.
 */
object DisconnectedState {
    private val handler: ActivityLifecycleHandler = LocaleManager()

    fun getHandler(): ActivityLifecycleHandler = handler
}
