/*
 * Sealed actions of the profile screen. Edits carry their new value, with the avatar nullable and
 * the birthday a kotlinx LocalDate; Back, Save and Settings carry nothing.
 */
package app.contactdetails

import app.common.Uri2
import app.model.Gender
import kotlinx.datetime.LocalDate

sealed interface ProfileUserAction {
    data class AvatarChanged(val avatarUrl: Uri2?) : ProfileUserAction
    data class BirthdaySelected(val date: LocalDate) : ProfileUserAction
    data class FirstNameChanged(val firstName: String) : ProfileUserAction
    data class GenderSelected(val selectedGender: Gender) : ProfileUserAction
    data class LastNameChanged(val lastName: String) : ProfileUserAction
    data object Back : ProfileUserAction
    data object Save : ProfileUserAction
    data object Settings : ProfileUserAction
}
