/*
 * Three constants without data, one for each tap the help page reacts to.
 */
package I8

/**
 * The help page's actions: close it, open the "get started" web page, write an e-mail to support.
 */
enum class HelpUserAction {
    Close,
    GetStarted,
    SendEmail,
}
