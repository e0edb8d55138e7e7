/*
 * Room row for patients that flattens the address into six columns and stores the gender as an
 * enum name and the avatar as URI text; the LocalDate birthday needs a Room type converter.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.common.Uuid
import kotlinx.datetime.LocalDate

@Entity(tableName = "patients")
data class PatientEntity(
    @PrimaryKey val id: Uuid,
    val email: String,
    val firstName: String,
    val lastName: String,
    val birthday: LocalDate,
    val gender: String,
    val phoneNumber: String,
    val addressFirstLine: String,
    val addressSecondLine: String,
    val addressZipCode: String,
    val addressCity: String,
    val addressAdministrativeArea: String,
    val addressCountry: String,
    val avatarUrl: String
)
