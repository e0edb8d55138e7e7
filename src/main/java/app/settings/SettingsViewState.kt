/*
 * Holds what the settings screen shows; until the view model fills them, fields default to empty
 * strings, no avatar, Female, today's date and Production.
 */
package app.settings

import app.core.base.ViewState
import app.common.Uri2
import app.model.Gender
import app.fixtures.Environment
import datetime.today
import kotlinx.datetime.LocalDate

data class SettingsViewState(
    val avatarUrl: Uri2? = null,
    val fullName: String = "",
    val initials: String = "",
    val gender: Gender = Gender.Female,
    val email: String = "",
    val birthday: LocalDate = LocalDate.today(),
    val appVersion: String = "",
    val serverConfig: Environment = Environment.Production
) : ViewState
