/*
 * Holds a patient's identity, contact details and demographics, plus a combined display name.
 */
package app.model

import app.common.Uri2
import app.common.Uuid
import kotlinx.datetime.LocalDate

data class Patient(
    val id: Uuid,
    val email: String,
    val firstName: String,
    val lastName: String,
    val birthday: LocalDate,
    val gender: Gender,
    val avatarUrl: Uri2?,
    val phoneNumber: String,
    val address: Address
) {
    /**
     * Computed once when the object is built. Being declared in the body, it is left out of
     * equals, hashCode and toString.
     */
    val fullName: String = "$firstName $lastName"
}
