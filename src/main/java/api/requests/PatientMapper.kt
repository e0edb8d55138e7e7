/*
 * Flattens a Patient and its nested address into a PatientRequest, sending the birthday as its
 * toString text and the gender as an upper-case code.
 */
package api.requests

import app.model.Gender
import app.model.Patient

fun Patient.toDomain(): PatientRequest = PatientRequest(
    firstName = firstName,
    lastName = lastName,
    addressFirstLine = address.firstLine,
    addressSecondLine = address.secondLine,
    zipCode = address.zipCode,
    city = address.city,
    administrativeArea = address.administrativeArea,
    phoneNumber = phoneNumber,
    dateOfBirth = birthday.toString(),
    gender = gender.toRemoteString()
)

/**
 * The when must stay exhaustive, so any new Gender case needs its own code here.
 */
private fun Gender.toRemoteString(): String = when (this) {
    Gender.Male -> "MALE"
    Gender.Female -> "FEMALE"
    Gender.Other -> "OTHER"
}
