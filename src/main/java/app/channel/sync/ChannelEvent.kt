/*
 * Wraps one channel event's JSON and reads its fields on demand; only the category and the data
 * object are taken at construction. Missing top-level fields fall back to an empty url or a 0
 * timestamp. Data fields give null or an empty collection when data or the key is absent. Users
 * and members are built with the session state passed in, and entries that are not JSON objects
 * are skipped.
 */
package app.channel.sync

import app.groupchannel.ChannelType
import app.sendbird.util.getBoolean
import app.sendbird.util.getInt
import app.sendbird.util.getJsonArray
import app.sendbird.util.getJsonObject
import app.sendbird.util.getLong
import app.sendbird.util.getString
import app.session2.SessionState
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sendbird.android.user.Member
import com.sendbird.android.user.User

/**
 * A channel event (SYEV): its category ("cat"), the channel it concerns ("channel_url",
 * "channel_type", "is_public", "is_distinct"), its time ("ts") and the category's "data" object,
 * whose parts the readers below give.
 */
class ChannelEvent(private val context: SessionState, private val obj: JsonObject) {
    private val category: ChannelEventCategory = ChannelEventCategory.from(obj.getInt("cat"))
    private val data: JsonObject? = obj.getJsonObject("data")

    fun category(): ChannelEventCategory = category

    fun data(): JsonObject? = data

    fun channelUrl(): String = obj.getString("channel_url") ?: ""

    fun channelType(): ChannelType = ChannelType.fromValue(obj.getString("channel_type"))

    fun isOpenChannel(): Boolean = channelType() == ChannelType.OPEN

    fun timestamp(): Long = obj.getLong("ts") ?: 0L

    fun isPublic(): Boolean? = obj.getBoolean("is_public")

    fun isDistinct(): Boolean? = obj.getBoolean("is_distinct")

    /** The channel as the event gives it, when it does. */
    fun channelObject(): JsonObject? = obj.getJsonObject("channel")

    fun participantCount(): Long? = data?.getLong("participant_count")

    fun inviter(): User? = data?.getJsonObject("inviter")?.let { User(context, it) }

    fun invitee(): User? = data?.getJsonObject("invitee")?.let { User(context, it) }

    fun invitees(): List<Member> = members(data?.getJsonArray("invitees"))

    fun invitedAt(): Long? = data?.getLong("invited_at")

    /** The members who joined: the "users" list, else the data itself as the one member. */
    fun joinedMembers(): List<Member> {
        // Example: a data object holding a users array of two objects gives two members; a data
        // object with no users array is itself read as one member.
        val data = data ?: return emptyList()
        val users = data.getJsonArray("users") ?: return listOf(Member(context, data))
        return members(users)
    }

    fun operators(): List<User> =
        data?.getJsonArray("operators")?.mapNotNull { it.objectOrNull()?.let { user -> User(context, user) } }
            ?: emptyList()

    fun isFrozen(): Boolean? = data?.getBoolean("freeze")

    fun hidePreviousMessages(): Boolean = data?.getBoolean("hide_previous_messages") ?: false

    fun allowAutoUnhide(): Boolean? = data?.getBoolean("allow_auto_unhide")

    fun messageOffsetTimestamp(): Long? = data?.getLong("ts_message_offset")

    /**
     * Metadata and meta counter events use the same created, updated and deleted keys; the
     * category decides which pair of readers applies, and both key readers are the same.
     */
    fun createdMetaData(): Map<String, String> = stringMap("created")

    fun updatedMetaData(): Map<String, String> = stringMap("updated")

    fun deletedMetaDataKeys(): List<String> = keys("deleted")

    fun createdMetaCounters(): Map<String, Int> = intMap("created")

    fun updatedMetaCounters(): Map<String, Int> = intMap("updated")

    fun deletedMetaCounterKeys(): List<String> = keys("deleted")

    private fun members(array: Iterable<JsonElement>?): List<Member> =
        array?.mapNotNull { it.objectOrNull()?.let { member -> Member(context, member) } } ?: emptyList()

    /**
     * Non-primitive values such as nested objects are dropped; numbers and booleans become their
     * text, so a counter 5 reads as "5" here.
     */
    private fun stringMap(key: String): Map<String, String> =
        data?.getJsonObject(key)?.entrySet()
            ?.filter { it.value.isJsonPrimitive }
            ?.associate { it.key to it.value.asString }
            ?: emptyMap()

    /**
     * Only numeric primitives are kept, so a quoted "5" is dropped while 5 is read as the int 5.
     */
    private fun intMap(key: String): Map<String, Int> =
        data?.getJsonObject(key)?.entrySet()
            ?.filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isNumber }
            ?.associate { it.key to it.value.asInt }
            ?: emptyMap()

    /**
     * Array entries that are not primitives are skipped; the rest become their text.
     */
    private fun keys(key: String): List<String> =
        data?.getJsonArray(key)?.filter { it.isJsonPrimitive }?.map { it.asString } ?: emptyList()

    private fun JsonElement.objectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

    override fun toString(): String =
        "ChannelEvent(category=$category, channelUrl=${channelUrl()}, channelType=${channelType()}, ts=${timestamp()}, data=$data)"
}
