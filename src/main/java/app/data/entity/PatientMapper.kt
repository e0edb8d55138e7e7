/*
 * Converts patients between the flat stored row and the domain model, grouping the six address
 * columns into an Address and splitting it back out. Gender is carried as an enum name and the
 * avatar as URI text.
 */
package app.data.entity

import app.common.parseUri
import app.model.Address
import app.model.Gender
import app.model.Patient

/**
 * Throws if the stored gender is not an exact Gender name.
 */
fun PatientEntity.toDomain() = Patient(
    id = id,
    email = email,
    firstName = firstName,
    lastName = lastName,
    birthday = birthday,
    gender = Gender.valueOf(gender),
    avatarUrl = parseUri(avatarUrl),
    phoneNumber = phoneNumber,
    address = Address(
        firstLine = addressFirstLine,
        secondLine = addressSecondLine,
        zipCode = addressZipCode,
        city = addressCity,
        administrativeArea = addressAdministrativeArea,
        country = addressCountry
    )
)

/**
 * A null avatar URI is stored as an empty string.
 */
fun Patient.toEntity() = PatientEntity(
    id = id,
    email = email,
    firstName = firstName,
    lastName = lastName,
    birthday = birthday,
    gender = gender.name,
    phoneNumber = phoneNumber,
    addressFirstLine = address.firstLine,
    addressSecondLine = address.secondLine,
    addressZipCode = address.zipCode,
    addressCity = address.city,
    addressAdministrativeArea = address.administrativeArea,
    addressCountry = address.country,
    avatarUrl = avatarUrl?.toString().orEmpty()
)
