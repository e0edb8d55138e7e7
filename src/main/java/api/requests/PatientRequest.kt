/*
 * Holds patient details as flat strings for kotlinx.serialization, with each property renamed by
 * @SerialName to a snake_case JSON key.
 */
package api.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All ten properties are required Strings with no defaults, so decoding fails if any key is
 * missing.
 */
@Serializable
data class PatientRequest(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("address_first_line") val addressFirstLine: String,
    @SerialName("address_second_line") val addressSecondLine: String,
    @SerialName("zip_code") val zipCode: String,
    @SerialName("city") val city: String,
    @SerialName("administrative_area") val administrativeArea: String,
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    @SerialName("gender") val gender: String,
)
