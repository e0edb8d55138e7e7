/*
 * Supplies the projection arrays for message queries: base for the message table alone, and
 * withUser for the message table joined with the user table.
 */
package columns

/**
 * The columns a message query reads: those of the message table alone, or, when the sender's row
 * of the user table is joined in, the message columns under their own names plus the user's
 * profile columns (null when the user table has no row for the sender).
 */
internal object ColumnHolder {
    private const val MESSAGE_TABLE = "sendbird_message_table"
    private const val USER_TABLE = "sendbird_user_table"

    private val MESSAGE_COLUMNS = arrayOf(
        "channel_url", "channel_type", "message_id", "request_id", "created_at", "updated_at",
        "sending_status", "notification_message_status", "custom_type", "sender_user_id",
        "message_type", "parent_message_id", "is_reply_to_channel", "poll_id", "serialized_data",
        "auto_resend_registered",
    )

    /**
     * Read only through withUser; each joined column keeps its own name as its alias, for example
     * sendbird_user_table.user_nickname AS user_nickname.
     */
    private val USER_COLUMNS = arrayOf(
        "user_nickname", "user_plain_profile_url", "user_require_auth", "user_updated_at",
    )

    /**
     * Returns a copy, so a caller that changes its array does not change the shared column list.
     */
    fun base(): Array<String> = MESSAGE_COLUMNS.copyOf()

    /** Both tables have serialized_data, so every column is named with its table. */
    fun withUser(): Array<String> =
        MESSAGE_COLUMNS.map { "$MESSAGE_TABLE.$it AS $it" }.toTypedArray() +
            USER_COLUMNS.map { "$USER_TABLE.$it AS $it" }
}
