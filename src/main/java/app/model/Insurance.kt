/*
 * Holds one insurance coverage record: payer and membership identifiers, network status and
 * optional images of each card side.
 */
package app.model

import app.common.Uri2

data class Insurance(
    val id: Int,
    val primary: Boolean,
    val relationship: Relationship,
    val payerId: String,
    val membershipId: String,
    val inNetwork: Boolean,
    val insuranceCardFront: Uri2?,
    val insuranceCardBack: Uri2?
) {
    enum class Relationship { Self, Spouse, Child, OtherAdult, Employee, OtherRelationship, Unknown }
}
