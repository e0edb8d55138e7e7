/*
 * Defines the three splash screen actions as an enum, and ChangeLogsResult as a type alias for it.
 */
package ui.splash

/**
 * What the user does on the splash screen: answers the recommended update dialog, or taps the
 * image three times (opens the server config screen).
 */
enum class SplashUserAction {
    UpdateNow,
    UpdateLater,
    MultipleClicks,
}

/**
 * The name the splash view model gives the same actions.
 */
typealias ChangeLogsResult = SplashUserAction
