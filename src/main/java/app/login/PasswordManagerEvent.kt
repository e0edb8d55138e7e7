/*
 * Two UI events for the login screen, declared as data objects so that each is a singleton and
 * equality needs no fields.
 */
package app.login

import app.core.base.UiEvent

/**
 * Asks the login screen to read a saved password from the system password manager, or to offer
 * saving the one just used.
 */
sealed class PasswordManagerEvent : UiEvent {
    data object AskPasswordManager : PasswordManagerEvent()
    data object SaveToPasswordManager : PasswordManagerEvent()
}
