/*
 * Holds one paged group channel listing request: filters copied from GroupChannelListParams at
 * construction, plus a mutable cursor of token and hasNext. toJson writes only the cursor and
 * params, and the JSON constructor reads the same three keys back, so a query survives a round
 * trip. The private QuerySerializer routes both directions through that pair. Deserializing needs
 * no session in the JSON because the serializer takes context and collectionManager from the
 * running chat instance. List filters return a fresh copy on every read.
 */
package app.channel.query

import app.channel.sync.ChannelEventProcessor
import app.chat2.SendbirdChat
import app.core.common.Timestamps
import app.groupchannel.ChannelFilter
import app.session2.SessionState
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import params.GroupChannelListParams
import serialization.JsonObjectSerializer
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getJsonObjectOrDefault
import app.sendbird.util.getStringOrDefault

class GroupChannelListQuery internal constructor(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
    val params: GroupChannelListParams,
) {
    /**
     * Paging cursor; empty by default and when restored JSON has no "token" key.
     */
    var token: String = ""
    /**
     * Defaults to true, both here and when restored JSON has no "has_next" key.
     */
    var hasNext: Boolean = true

    /**
     * Filter fields copy from params once when the query is built; the getters below return the
     * stored copy, never a fresh read of params.
     */
    val limit: Int = params.limit
    val includeEmpty: Boolean = params.includeEmpty
    val includeFrozen: Boolean = params.includeFrozen
    val includeMetadata: Boolean = params.includeMetadata
    /**
     * The getter returns seconds: when Timestamps.isMillis reports milliseconds the
     * value is divided by 1000, so 1700000000000 reads as 1700000000, and a value already in
     * seconds passes through unchanged.
     */
    val createdAfter: Long? = params.createdAfter
        get() = field?.let {
            if (Timestamps.isMillis(it)) {
                it / 1000
            } else {
                it
            }
        }
    /**
     * Converted to seconds the same way as createdAfter.
     */
    val createdBefore: Long? = params.createdBefore
        get() = field?.let {
            if (Timestamps.isMillis(it)) {
                it / 1000
            } else {
                it
            }
        }
    val order: ChannelListOrder = params.order
    val metaDataOrderKeyFilter: String? = params.metaDataOrderKey
    val includeParticipated: Boolean = params.includeChatNotification
    val superChannelFilter: ChannelFilter = params.superChannelFilter
    val publicChannelFilter: PublicChannelFilter = params.publicChannelFilter
    val unreadChannelFilter: UnreadChannelFilter = params.unreadChannelFilter
    val hiddenChannelFilter: HiddenChannelFilter = params.hiddenChannelFilter
    val metaDataKey: String? = params.metadataKey
    /**
     * Each read returns a new list, so callers cannot mutate the stored values through it; null
     * stays null.
     */
    val metaDataValues: List<String>? = params.metadataValues
        get() = field?.toList()
    val metaDataValueStartsWith: String? = params.metadataValueStartsWith
    private val nicknameContainsFilter: String? = params.nicknameContains
    val userIdsIncludeFilterQueryType: FilterOperator = params.queryType
    private val userIdsIncludeFilter: List<String>? = params.memberIdsIncludeIn
    val searchQuery: String? = params.searchQuery
    /**
     * Copied on read, like metaDataValues.
     */
    val searchFields: List<SearchField>? = params.searchFields
        get() = field?.toList()
    private val nicknameExactFilter: String? = params.nicknameExactMatch
    private val userIdsExactFilter: List<String>? = params.memberIdsExactlyIn
    private val nicknameStartsWithFilter: String? = params.nicknameStartsWith
    val customTypeStartsWithFilter: String? = params.customTypeStartsWith
    /**
     * Copied on read, like metaDataValues.
     */
    val channelUrlsFilter: List<String>? = params.channelUrls
        get() = field?.toList()
    val channelNameContainsFilter: String? = params.nameContains
    /**
     * Copied on read, like metaDataValues.
     */
    val customTypesFilter: List<String>? = params.customTypes
        get() = field?.toList()
    val myMemberStateFilter: MemberStateFilter = params.myMemberStateFilter

    /**
     * Rebuilds a saved query: params come from the nested "params" object, with jsonObject itself
     * as the default when that key yields none.
     */
    internal constructor(context: SessionState, channelManager: ChannelEventProcessor, jsonObject: JsonObject) : this(
        context,
        channelManager,
        GroupChannelListParams.fromJson(jsonObject.getJsonObjectOrDefault("params", jsonObject))
    ) {
        // Assigned after delegation, overwriting the defaults the primary constructor set; "token"
        // falls back to empty and "has_next" to true.
        token = jsonObject.getStringOrDefault("token", "")
        hasNext = jsonObject.getBooleanOrDefault("has_next", true)
    }

    /**
     * Writes the same three keys the JSON constructor reads, so serialize then deserialize
     * restores the cursor and filters.
     */
    internal fun toJson(): JsonElement = JsonObject().apply {
        addProperty("token", token)
        addProperty("has_next", hasNext)
        add("params", params.toJson())
    }

    /**
     * Prints the cursor and individual filter fields; params is not printed as a whole.
     */
    override fun toString(): String =
        "GroupChannelListQuery(token='$token', hasNext=$hasNext, limit=$limit, includeEmpty=$includeEmpty, " +
        "includeFrozen=$includeFrozen, includeMetadata=$includeMetadata, order=$order, " +
        "metaDataOrderKeyFilter=$metaDataOrderKeyFilter, userIdsIncludeFilterQueryType=$userIdsIncludeFilterQueryType, " +
        "searchQuery=$searchQuery, searchFields=$searchFields, customTypeStartsWithFilter=$customTypeStartsWithFilter, " +
        "channelUrlsFilter=$channelUrlsFilter, channelNameContainsFilter=$channelNameContainsFilter, customTypesFilter=$customTypesFilter, " +
        "superChannelFilter=$superChannelFilter, publicChannelFilter=$publicChannelFilter, unreadChannelFilter=$unreadChannelFilter, " +
        "hiddenChannelFilter=$hiddenChannelFilter, myMemberStateFilter=$myMemberStateFilter, metaDataKey=$metaDataKey, metaDataValues=$metaDataValues, " +
        "metaDataValueStartsWith=$metaDataValueStartsWith, nicknameContainsFilter=$nicknameContainsFilter, userIdsIncludeFilter=$userIdsIncludeFilter, " +
        "userIdsExactFilter=$userIdsExactFilter)"

    private class QuerySerializer : JsonObjectSerializer<GroupChannelListQuery>() {
        override fun deserialize(jsonObject: JsonObject): GroupChannelListQuery {
            // The JSON carries no session, so the query is bound to the context and
            // collectionManager of the chat instance that requireChatMain returns.
            return GroupChannelListQuery(SendbirdChat.requireChatMain(false).context, SendbirdChat.requireChatMain(false).collectionManager, jsonObject)
        }

        override fun serialize(instance: GroupChannelListQuery): JsonObject {
            // The cast holds because toJson always builds a JsonObject.
            return instance.toJson().asJsonObject
        }
    }

    companion object {
        private val serializer: JsonObjectSerializer<GroupChannelListQuery> = QuerySerializer()
    }

    /**
     * Member filter kinds with wire names; MEMBERS_NICKNAME_EXACT_MATCH uses the bare
     * "members_nickname". fromValue ignores case and returns ALL for null or unknown text.
     */
    enum class MemberFilterType(val value: String) {
        ALL("all"),
        MEMBERS_ID_INCLUDE_IN("members_include_in"),
        MEMBERS_ID_EXACTLY_IN("members_exactly_in"),
        MEMBERS_NICKNAME_CONTAINS("members_nickname_contains"),
        MEMBERS_NICKNAME_STARTS_WITH("members_nickname_startswith"),
        MEMBERS_NICKNAME_EXACT_MATCH("members_nickname");

        companion object {
            fun fromValue(str: String?): MemberFilterType =
                values().firstOrNull { it.value.equals(str, ignoreCase = true) } ?: ALL
        }
    }
}
