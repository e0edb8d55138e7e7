/*
 * Holds a patient record as it arrives over the wire. SerialName maps the snake_case JSON keys
 * onto Kotlin properties, and values stay raw strings for toPatient to parse.
 */
package api.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only avatar and address_second_line accept null. Gender and date_of_birth stay plain text, so
 * they are not validated until mapping.
 */
@Serializable
data class PatientResponse(
    @SerialName("id") val id: String,
    @SerialName("avatar") val avatar: String?,
    @SerialName("email") val email: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("address_first_line") val addressFirstLine: String,
    @SerialName("address_second_line") val addressSecondLine: String?,
    @SerialName("zip_code") val zipCode: String,
    @SerialName("city") val city: String,
    @SerialName("administrative_area") val administrativeArea: String,
    @SerialName("country") val country: String,
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    @SerialName("gender") val gender: String
)
