/*
 * Maps a deserialized patient response onto the app's Patient model. It parses the id, birth date,
 * avatar and gender strings, and it groups the flat address fields into an Address.
 */
package api.responses

import app.common.parseUri
import app.common.parseUuid
import app.model.Address
import app.model.Gender
import app.model.Patient
import kotlinx.datetime.LocalDate

/**
 * LocalDate.parse expects ISO yyyy-MM-dd text and throws on anything else. A null second address
 * line becomes an empty string.
 */
fun PatientResponse.toPatient(): Patient = Patient(
    id = id.parseUuid(),
    email = email,
    firstName = firstName,
    lastName = lastName,
    birthday = LocalDate.parse(dateOfBirth),
    gender = gender.toGender(),
    avatarUrl = avatar?.parseUri(),
    phoneNumber = phoneNumber,
    address = Address(
        firstLine = addressFirstLine,
        secondLine = addressSecondLine.orEmpty(),
        zipCode = zipCode,
        city = city,
        administrativeArea = administrativeArea,
        country = country
    )
)

/**
 * Matching is case-sensitive, so "male" or any unrecognised value falls through to Other.
 */
private fun String.toGender(): Gender = when (this) {
    "MALE" -> Gender.Male
    "FEMALE" -> Gender.Female
    else -> Gender.Other
}
