/*
 * A closed set of four stateless actions, so a when over them can be exhaustive without an else
 * branch.
 */
package app.settings

sealed interface SettingsAction {
    data object LogOut : SettingsAction
    data object UpdateProfile : SettingsAction
    data object UpdateContactDetails : SettingsAction
    data object UpdateLoginAndSecurity : SettingsAction
}
