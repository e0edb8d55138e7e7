/*
 * Room row for insurances, keyed by an Int id; the relationship is stored as an enum name and the
 * card images as URI text.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "insurances")
data class InsuranceEntity(
    @PrimaryKey val id: Int,
    val primary: Boolean,
    val inNetwork: Boolean,
    val relationship: String,
    val payerId: String,
    val membershipId: String,
    val insuranceCardFront: String,
    val insuranceCardBack: String,
)
