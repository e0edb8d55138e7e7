/*
 * Describes a group channel list query and converts it to and from a Gson JsonObject. The
 * constructor sets ordering and channel filters, and mutable properties hold the member, search,
 * metadata and creation-time filters. toJson writes every field under snake_case keys, adding the
 * metadata filter only when a key pairs with values or a prefix. fromJson reads the same keys
 * back, normalizes the metadata fields, then fills the privately settable properties through
 * companion extension helpers. The nickname and member-ID views derive from userIds according to
 * filterMode.
 */
package params

import app.channel.query.ChannelListOrder
import app.channel.query.FilterOperator
import app.channel.query.GroupChannelListQuery.MemberFilterType
import app.channel.query.HiddenChannelFilter
import app.channel.query.MemberStateFilter
import app.channel.query.PublicChannelFilter
import app.channel.query.SearchField
import app.channel.query.UnreadChannelFilter
import app.groupchannel.ChannelFilter
import app.json.getBoolean
import app.json.getInt
import app.json.getIterable
import app.json.getList
import app.json.getLong
import app.json.getString
import app.json.put
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Every constructor parameter is read-only except metaDataOrderKey; the member, search, metadata,
 * chat-notification and creation-time filters are properties set after construction.
 */
class GroupChannelListParams(
    /** Determines the order of the returned list. */
    val order: ChannelListOrder = ChannelListOrder.LATEST_LAST_MESSAGE,

    /** Whether empty channels (channels that the user hasn't entered before) will be included in the result. */
    val includeEmpty: Boolean = false,

    /** Whether frozen channels will be included in the result. */
    val includeFrozen: Boolean = true,

    /** Whether channels will contain meta data. */
    val includeMetadata: Boolean = true,

    /** Value to indicate from which channel filter to fetch. */
    val superChannelFilter: ChannelFilter = ChannelFilter.ALL,

    /** Value to indicate from which public channel filter to fetch. */
    val publicChannelFilter: PublicChannelFilter = PublicChannelFilter.ALL,

    /** Value to indicate from which unread channel filter to fetch. */
    val unreadChannelFilter: UnreadChannelFilter = UnreadChannelFilter.ALL,

    /** Value to indicate from which hidden channel filter to fetch. */
    val hiddenChannelFilter: HiddenChannelFilter = HiddenChannelFilter.UNHIDDEN,

    /** Value to indicate from which my member state channel filter to fetch. */
    val myMemberStateFilter: MemberStateFilter = MemberStateFilter.ALL,

    /** Meta data key used to order the channels. */
    var metaDataOrderKey: String? = null,

    /** Custom type starts with value to filter */
    val customTypeStartsWith: String? = null,

    /** Channel URLs to filter */
    val channelUrls: List<String>? = null,

    /** Name contains value to filter */
    val nameContains: String? = null,

    /** List of custom types to filter */
    val customTypes: List<String>? = null,

    /** For pagination, sets the number of items to return. */
    val limit: Int = 20
) {
    /** Determines how [userIds] is applied to filter channels by their members. */
    var filterMode: MemberFilterType = MemberFilterType.ALL
    /**
     * queryType, searchQuery, searchFields, metadataKey, metadataValues and
     * metadataValueStartsWith have private setters, so from outside the class they only get values
     * through fromJson's assign helpers.
     */
    var queryType: FilterOperator = FilterOperator.AND
        private set
    /**
     * What this list means depends on filterMode: the three nickname modes read only its first
     * element, the two ID modes read the whole list, and toJson sends it under the filter key in
     * every mode.
     */
    var userIds: List<String>? = null
    var searchQuery: String? = null
        private set
    /**
     * Getter and setter both copy with toList, so changing a list passed in or handed back leaves
     * the stored one untouched.
     */
    var searchFields: List<SearchField>? = null
        get() = field?.toList()
        private set(value) {
            field = value?.toList()
        }

    var metadataKey: String? = null
        private set
    /**
     * Copied on read and write like searchFields; toJson sends it only together with metadataKey.
     */
    var metadataValues: List<String>? = null
        get() = field?.toList()
        private set(value) {
            field = value?.toList()
        }
    /**
     * Sent by toJson only when metadataKey is set and metadataValues is null or empty.
     */
    var metadataValueStartsWith: String? = null
        private set

    /** Set to `true` to include chat notifications. */
    var includeChatNotification: Boolean = false

    /** The last timestamp of the channels to include by the time they were created. */
    var createdBefore: Long? = null

    /** The first timestamp of the channels to include by the time they were created. */
    var createdAfter: Long? = null

    /**
     * Each of these five views returns data only when filterMode selects its mode, else null; e.g.
     * with filterMode MEMBERS_NICKNAME_CONTAINS and userIds ["abc", "def"], nicknameContains is
     * "abc" and the other four views are null.
     */
    val nicknameExactMatch: String?
        get() {
            if (filterMode != MemberFilterType.MEMBERS_NICKNAME_EXACT_MATCH) return null
            return userIds?.firstOrNull()
        }
    val nicknameStartsWith: String?
        get() {
            if (filterMode != MemberFilterType.MEMBERS_NICKNAME_STARTS_WITH) return null
            return userIds?.firstOrNull()
        }
    val nicknameContains: String?
        get() {
            if (filterMode != MemberFilterType.MEMBERS_NICKNAME_CONTAINS) return null
            return userIds?.firstOrNull()
        }
    /**
     * Unlike the nickname views, the ID views return a copy of the whole list, or null when
     * userIds is null.
     */
    val memberIdsExactlyIn: List<String>?
        get() {
            if (filterMode != MemberFilterType.MEMBERS_ID_EXACTLY_IN) return null
            return userIds?.toList()
        }
    val memberIdsIncludeIn: List<String>?
        get() {
            if (filterMode != MemberFilterType.MEMBERS_ID_INCLUDE_IN) return null
            return userIds?.toList()
        }


    /**
     * Each call builds a new JsonObject; enum-typed fields are written through their value
     * property, and searchFields is mapped to its values before writing.
     */
    fun toJson(): JsonElement {
        return JsonObject().apply {
            addProperty("limit", limit)
            addProperty("include_empty", includeEmpty)
            addProperty("include_frozen", includeFrozen)
            addProperty("include_metadata", includeMetadata)
            addProperty("include_chat_notification", includeChatNotification)
            addProperty("order", order.value)
            put("meta_data_order_key", metaDataOrderKey)
            addProperty("filter_mode", filterMode.value)
            // Query type
            addProperty("query_type", queryType.value)
            // userIds is written whatever filterMode is, so the nickname modes still send the full
            // list.
            put("filter", userIds)
            put("search_query", searchQuery)
            put("search_fields", searchFields?.map { it.value })
            put("custom_type_starts_with", customTypeStartsWith)
            addProperty("member_state", myMemberStateFilter.value)
            put("channel_urls", channelUrls)
            put("name_contains", nameContains)
            put("custom_types", customTypes)
            addProperty("super_channel_filter", superChannelFilter.value)
            addProperty("public_channel_filter", publicChannelFilter.value)
            addProperty("unread_channel_filter", unreadChannelFilter.value)
            addProperty("hidden_channel_filter", hiddenChannelFilter.value)
            // Read once into a local, since each read of the getter builds a new list.
            val metadataValues = metadataValues
            // Values take precedence over a prefix: with key "k", values ["a"] and prefix "p",
            // only metadata_key and metadata_values are written; with empty values and prefix "p",
            // metadata_key and metadata_value_startswith are written; with no key, neither is
            // written.
            val hasMetadataKeyAndValues = metadataKey != null && !metadataValues.isNullOrEmpty()
            val hasMetadataKeyAndValueStartsWith = metadataKey != null && !metadataValueStartsWith.isNullOrEmpty()
            if (hasMetadataKeyAndValues) {
                addProperty("metadata_key", metadataKey)
                put("metadata_values", metadataValues)
            } else if (hasMetadataKeyAndValueStartsWith) {
                addProperty("metadata_value_startswith", metadataValueStartsWith)
                addProperty("metadata_key", metadataKey)
            }
            put("created_before", createdBefore)
            put("created_after", createdAfter)
        }
    }

    companion object {
        /**
         * Missing limit and boolean keys fall back to the constructor's defaults (20, false, true,
         * true, and false for chat notification); enum keys are read as strings and turned into
         * enums by each type's fromValue.
         */
        fun fromJson(obj: JsonObject): GroupChannelListParams {
            val limit = obj.getInt("limit", 20)
            val includeEmpty = obj.getBoolean("include_empty", false)
            val includeFrozen = obj.getBoolean("include_frozen", true)
            val includeMetadata = obj.getBoolean("include_metadata", true)
            val includeChatNotification = obj.getBoolean("include_chat_notification", false)
            val order = obj.getString("order").let { ChannelListOrder.fromValue(it) }
            val metaDataOrderKey = obj.getString("meta_data_order_key")
            val filterMode = obj.getString("filter_mode").let { MemberFilterType.fromValue(it) }
            val queryType = obj.getString("query_type").let { FilterOperator.fromValue(it) }
            val userIds = obj.getList<String>("filter")
            val customTypeStartsWith = obj.getString("custom_type_starts_with")
            val myMemberStateFilter = obj.getString("member_state").let { MemberStateFilter.fromValue(it) }
            val channelUrls = obj.getList<String>("channel_urls")
            val nameContains = obj.getString("name_contains")
            val searchQuery = obj.getString("search_query")
            // A missing search_fields key yields an empty list rather than null, and null entries
            // are skipped by the safe call inside mapNotNull.
            val searchFields = obj.getIterable("search_fields", emptyList<String>()).mapNotNull {
                it?.let { SearchField.fromValue(it) }
            }
            val customTypes = obj.getList<String>("custom_types")
            val superChannelFilter = obj.getString("super_channel_filter").let { ChannelFilter.fromValue(it) }
            val publicChannelFilter = obj.getString("public_channel_filter").let { PublicChannelFilter.fromValue(it) }
            val unreadChannelFilter = obj.getString("unread_channel_filter").let { UnreadChannelFilter.fromValue(it) }
            val hiddenChannelFilter = obj.getString("hidden_channel_filter").let { HiddenChannelFilter.fromValue(it) }


            // This block leaves at most one of values or prefix set, and keeps the key only when
            // one of them is non-empty.
            var mutMetadataKey = obj.getString("metadata_key")
            var mutMetadataValues = run list@{
                if (mutMetadataKey == null) return@list null
                val values = obj.getList<String>("metadata_values")
                values?.toList()
            }
            // Trace: key "k", values [] and prefix "" clear both key and values, so no metadata
            // filter survives; key "k", values [] and prefix "p" give prefix "p" with null values;
            // key "k" and values ["a"] keep the values and return a null prefix, ignoring any
            // stored prefix.
            var mutMetadataValueStartsWith = run string@{
                if (mutMetadataKey == null) return@string null
                val startsWith = obj.getString("metadata_value_startswith")
                when {
                    mutMetadataValues.isNullOrEmpty() && (startsWith == null || startsWith.isEmpty()) -> {
                        mutMetadataKey = null
                        mutMetadataValues = null
                    }
                    mutMetadataValues.isNullOrEmpty() && (startsWith != null && startsWith.isNotEmpty()) -> {
                        mutMetadataValues = null
                        return@string startsWith
                    }
                }
                return@string null
            }
            val createdBefore = obj.getLong("created_before")
            val createdAfter = obj.getLong("created_after")
            // Arguments are positional and must follow the constructor's parameter order;
            // metaDataOrderKey goes in here while the remaining filters are set in apply.
            return GroupChannelListParams(
                order, includeEmpty, includeFrozen, includeMetadata, superChannelFilter, publicChannelFilter,
                unreadChannelFilter, hiddenChannelFilter, myMemberStateFilter, metaDataOrderKey, customTypeStartsWith,
                channelUrls, nameContains, customTypes, limit
            ).apply {
                this.filterMode = filterMode
                this.userIds = userIds
                // The assign helpers run inside the companion, which may call the private setters.
                assignQueryType(queryType)
                assignSearchQuery(searchQuery)
                assignSearchFields(searchFields)
                assignMetadataKey(mutMetadataKey)
                assignMetadataValueStartsWith(mutMetadataValueStartsWith)
                assignMetadataValues(mutMetadataValues)
                this.includeChatNotification = includeChatNotification
                this.createdBefore = createdBefore
                this.createdAfter = createdAfter
            }
        }

        /**
         * Each helper only forwards to a private setter and adds no checks.
         */
        private fun GroupChannelListParams.assignMetadataKey(key: String?) {
            metadataKey = key
        }
        private fun GroupChannelListParams.assignMetadataValueStartsWith(startsWith: String?) {
            metadataValueStartsWith = startsWith
        }
        private fun GroupChannelListParams.assignMetadataValues(values: List<String>?) {
            metadataValues = values
        }
        private fun GroupChannelListParams.assignSearchFields(fields: List<SearchField>?) {
            searchFields = fields
        }
        private fun GroupChannelListParams.assignSearchQuery(query: String?) {
            searchQuery = query
        }
        private fun GroupChannelListParams.assignQueryType(filter: FilterOperator) {
            queryType = filter
        }
    }


}
