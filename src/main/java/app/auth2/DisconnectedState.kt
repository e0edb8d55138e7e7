/*
 * Two callbacks without arguments, one for each change of app visibility.
 */
package app.auth2

/** Hears the app move to the foreground or the background (ApplicationStateHandler). */
interface DisconnectedState {
    fun onEnterForeground()

    fun onEnterBackground()
}
