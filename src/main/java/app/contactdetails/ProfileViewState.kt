/*
 * Profile form state; the birth date defaults to epoch day zero, which already passes the
 * before-today check, while empty names block saving.
 */
package app.contactdetails

import app.core.base.ViewState
import app.common.Uri2
import app.model.Gender
import kotlinx.datetime.LocalDate

data class ProfileViewState(
    val avatarUrl: Uri2? = null,
    val firstName: String = "",
    val lastName: String = "",
    val initials: String = "",
    val birthDate: LocalDate = LocalDate.fromEpochDays(0),
    val selectedGender: Gender = Gender.Male,
    val canSave: Boolean= false,
    val isSaving: Boolean = false
) : ViewState
