/*
 * Links a conversation, identified by a string id, to a user Uuid.
 */
package app.model

import app.common.Uuid

data class Conversation(
    val id: String,
    val userId: Uuid,
)
