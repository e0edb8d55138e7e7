/*
 * A sealed action type with only Grant, so a when on it needs no else.
 */
package app.permissions

sealed interface GrantNotificationUserAction {
    data object Grant : GrantNotificationUserAction
}
