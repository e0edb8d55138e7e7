/*
 * A plain enum, since neither button carries data with it.
 */
package intro

/**
 * The intro's buttons: "Get started" (account check) and "Need help" (help page).
 */
enum class IntroUserAction {
    GetStarted,
    NeedHelp,
}
