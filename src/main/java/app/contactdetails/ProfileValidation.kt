/*
 * Decides whether the profile form may be saved and whether it differs from the stored patient.
 */
package app.contactdetails

import app.model.Patient
import datetime.today
import kotlinx.datetime.LocalDate

internal fun ProfileViewState.canSave(): Boolean =
    hasFirstName() &&
    hasLastName() &&
    isBirthDateBeforeLimit()

private fun ProfileViewState.hasFirstName(): Boolean = firstName.isNotEmpty()

private fun ProfileViewState.hasLastName(): Boolean = lastName.isNotEmpty()

/**
 * Strict comparison, so a birth date equal to today fails and blocks saving.
 */
private fun ProfileViewState.isBirthDateBeforeLimit(): Boolean =
    birthDate < LocalDate.today()

/**
 * Avatars are compared by path only, and a null avatar on both sides counts as unchanged.
 */
internal fun ProfileViewState.hasChanges(patient: Patient): Boolean =
    avatarUrl?.path != patient.avatarUrl?.path ||
    firstName != patient.firstName ||
    lastName != patient.lastName ||
    birthDate != patient.birthday ||
    selectedGender != patient.gender
