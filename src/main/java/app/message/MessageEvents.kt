/*
 * Three event flags for push notification, unread count and last message, read from and written to
 * JSON under the same snake_case keys.
 */
package app.message

import app.sendbird.util.getBooleanOrDefault as getBoolean
import com.google.gson.JsonObject

data class MessageEvents internal constructor(
    val sendPushNotification: Boolean,
    val updateUnreadCount: Boolean,
    val updateLastMessage: Boolean
) {
    /**
     * Any missing key defaults to true, so an empty object turns on all three.
     */
    constructor(obj: JsonObject) : this(
        sendPushNotification = obj.getBoolean("send_push_notification", true),
        updateUnreadCount = obj.getBoolean("update_unread_count", true),
        updateLastMessage = obj.getBoolean("update_last_message", true),
    )
    fun toJson() = JsonObject().apply {
        addProperty("send_push_notification", sendPushNotification)
        addProperty("update_unread_count", updateUnreadCount)
        addProperty("update_last_message", updateLastMessage)
    }
}
