/*
 * Room row linking a conversation id to its user, indexed on userId and on userId with id for
 * per-user lookups.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.common.Uuid

@Entity(
    tableName = "conversations",
    indices = [
        Index(value = ["userId"]),
        Index(value = ["userId", "id"])
    ]

)
data class ConversationEntity(
    @PrimaryKey val id: String,
    val userId: Uuid,
)
