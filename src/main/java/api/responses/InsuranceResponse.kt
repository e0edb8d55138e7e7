/*
 * Describes the JSON shape of an insurance record, mapping its snake_case keys to camelCase
 * properties, with optional front and back card images nested inside.
 */
package api.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName sets the serial descriptor name only and does not rename any JSON
 * key.
 */
@Serializable
@SerialName("com.renletro.healthcare.data.api.responses.InsuranceResponse")
internal data class InsuranceResponse(
    val id: Int,
    val primary: Boolean,
    @SerialName("in_network") val inNetwork: Boolean,
    @SerialName("customer_payer_id") val customerPayerId: String?,
    @SerialName("membership_id") val membershipId: String?,
    @SerialName("patient_relationship") val patientRelationship: String?,
    @SerialName("insurance_card_front") val insuranceCardFront: InsuranceCard?,
    @SerialName("insurance_card_back") val insuranceCardBack: InsuranceCard?,
) {
    /**
     * Card metadata as sent by the API; uploadedAt is kept as a raw string and is not parsed here.
     */
    @Serializable
    @SerialName("com.renletro.healthcare.data.api.responses.InsuranceResponse.InsuranceCard")
    internal data class InsuranceCard(
        val id: Int,
        val file: String,
        @SerialName("uploaded_at") val uploadedAt: String,
    )
}
