/*
 * Room row for a visit reason, keyed by a Uuid that the caller supplies.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.common.Uuid

/**
 * duration holds ISO-8601 duration text such as PT30M.
 */
@Entity(tableName = "visit_reasons")
data class VisitReasonEntity(
    @PrimaryKey(autoGenerate = false)
    val id: Uuid,
    val key: String,
    val name: String,
    val duration: String,
)
