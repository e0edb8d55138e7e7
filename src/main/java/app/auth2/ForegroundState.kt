/*
 * Two values, so the app is always in exactly one of them.
 */
package app.auth2

/** Whether the app has an activity in front of the user. */
enum class ForegroundState {
    FOREGROUND,
    BACKGROUND,
}
