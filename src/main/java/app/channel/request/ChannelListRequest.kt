/*
 * Builds the GET query for one page of the current user's group channels. getParams gives the
 * single-valued settings and filters gives the list-valued ones, both read from the same
 * constructor values. The url is formatted once, at construction, with the url-encoded userId.
 * Member, read receipt and delivery receipt display are always sent as true, and optional settings
 * are sent only when non-null. The member and search filters are split between the two maps, so a
 * change to one side's condition must be mirrored on the other.
 */
package app.channel.request

import api.client.OkHttpType
import app.channel.query.FilterOperator
import app.channel.query.GroupChannelListQuery.MemberFilterType
import app.channel.query.HiddenChannelFilter
import app.channel.query.MemberStateFilter
import app.channel.query.PublicChannelFilter
import app.channel.query.SearchField
import app.channel.query.UnreadChannelFilter
import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.groupchannel.ChannelFilter
import app.util.UrlUtils

/**
 * Fetches one page of the current user's group channels with the filters of a channel list
 * query. An empty [token] asks for the first page.
 */
internal class ChannelListRequest(
    private val token: String?,
    private val limit: Int,
    private val includeEmpty: Boolean,
    private val includeFrozen: Boolean,
    private val order: String,
    private val metaDataOrderKey: String?,
    private val userIds: List<String>?,
    private val memberFilter: MemberFilterType,
    private val userIdsQueryType: FilterOperator,
    private val searchQuery: String?,
    private val searchFields: List<SearchField>?,
    private val customTypeStartsWith: String?,
    private val memberStateFilter: MemberStateFilter,
    private val channelUrls: List<String>?,
    private val nameContains: String?,
    private val customTypes: List<String>?,
    private val includeMetadata: Boolean,
    private val superChannelFilter: ChannelFilter,
    private val publicChannelFilter: PublicChannelFilter,
    private val unreadChannelFilter: UnreadChannelFilter,
    private val hiddenChannelFilter: HiddenChannelFilter,
    private val metaDataKey: String?,
    private val metaDataValues: List<String>?,
    private val metaDataValueStartsWith: String?,
    private val includeChatNotification: Boolean,
    private val createdAfter: Long?,
    private val createdBefore: Long?,
    private var isExplicit: Boolean,
    override val userId: String?,
    override val okHttpType: OkHttpType
) : ApiRequest2 {
    override val url = ApiEndpoint.USERS_USERID_MYGROUPCHANNELS.publicUrl()
        .format(userId?.let { UrlUtils.encode(it) })

    /**
     * Requests made through the back-sync client report false; every other client reports true.
     */
    override fun canSync(): Boolean {
        return okHttpType != OkHttpType.BACK_SYNC
    }

    /**
     * isExplicit is the only value that changes after construction; it adds is_explicit_request to
     * later getParams calls.
     */
    fun setExplicit(explicit: Boolean) {
        isExplicit = explicit
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // Null is handled like empty: no token key at all.
        if (!token.isNullOrEmpty()) params["token"] = token
        params["limit"] = limit.toString()
        params["order"] = order
        params["show_member"] = true.toString()
        params["show_read_receipt"] = true.toString()
        params["show_delivery_receipt"] = true.toString()
        params["show_empty"] = includeEmpty.toString()
        params["show_frozen"] = includeFrozen.toString()
        params["show_metadata"] = includeMetadata.toString()
        params["include_chat_notification"] = includeChatNotification.toString()
        // The four mode filters always go out, each as its enum's value string; superChannelFilter
        // is sent under distinct_mode.
        params["distinct_mode"] = superChannelFilter.value
        params["public_mode"] = publicChannelFilter.value
        params["unread_filter"] = unreadChannelFilter.value
        params["hidden_mode"] = hiddenChannelFilter.value
        params["member_state_filter"] = memberStateFilter.value
        // Each optional scalar below is omitted when null; created_after and created_before are
        // sent as the decimal text of their Long.
        metaDataOrderKey?.let { params["metadata_order_key"] = it }
        customTypeStartsWith?.let { params["custom_type_startswith"] = it }
        nameContains?.let { params["name_contains"] = it }
        metaDataKey?.let { params["metadata_key"] = it }
        metaDataValueStartsWith?.let { params["metadata_value_startswith"] = it }
        createdAfter?.let { params["created_after"] = it.toString() }
        createdBefore?.let { params["created_before"] = it.toString() }
        // The user ids filter only with a member filter mode; the mode names the key they go under.
        // The nickname modes match one nickname, the first of the list.
        if (!userIds.isNullOrEmpty() && memberFilter != MemberFilterType.ALL) {
            // Example: MEMBERS_NICKNAME_EXACT_MATCH with userIds ["ann", "bob"] sends
            // params[memberFilter.value] = "ann", and "bob" is not sent at all.
            if (memberFilter.isNicknameFilter()) {
                params[memberFilter.value] = userIds.first()
            } else {
                // Other modes put only the query type here; the ids themselves go into filters
                // under memberFilter.value, for example ["ann", "bob"] as one list.
                params["query_type"] = userIdsQueryType.value
            }
        }
        // Search needs both a query and fields; filters uses the same test, so search_query and
        // search_fields are sent together or not at all.
        if (!searchQuery.isNullOrEmpty() && !searchFields.isNullOrEmpty()) {
            params["search_query"] = searchQuery
        }
        if (isExplicit) params["is_explicit_request"] = true.toString()
        return params
    }

    override val filters: Map<String, Any>
        get() {
            val filters = HashMap<String, Any>()
            // Same condition as the non-nickname branch of getParams, so query_type in params
            // always comes with the id list here.
            if (!userIds.isNullOrEmpty() && memberFilter != MemberFilterType.ALL && !memberFilter.isNicknameFilter()) {
                filters[memberFilter.value] = userIds
            }
            if (!searchQuery.isNullOrEmpty() && !searchFields.isNullOrEmpty()) {
                filters["search_fields"] = searchFields.map { it.value }
            }
            // Empty lists are left out just like null ones.
            channelUrls?.takeIf { it.isNotEmpty() }?.let { filters["channel_urls"] = it }
            customTypes?.takeIf { it.isNotEmpty() }?.let { filters["custom_types"] = it }
            metaDataValues?.takeIf { it.isNotEmpty() }?.let { filters["metadata_values"] = it }
            return filters
        }
}

/**
 * True for the three nickname modes, whose single value goes into params instead of filters.
 */
private fun MemberFilterType.isNicknameFilter(): Boolean =
    this == MemberFilterType.MEMBERS_NICKNAME_CONTAINS ||
        this == MemberFilterType.MEMBERS_NICKNAME_STARTS_WITH ||
        this == MemberFilterType.MEMBERS_NICKNAME_EXACT_MATCH
