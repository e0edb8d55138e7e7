/*
 * Builds the query for the current user's group channel change logs, with the user ID URL-encoded
 * into the endpoint path. The starting point is either a token or a timestamp, and member and
 * receipt details are always requested. Empty, frozen and chat-notification channels follow
 * GroupChannelChangeLogsParams. is_explicit_request depends on a mutable flag, so setExplicit must
 * be called before getParams for it to take effect.
 */
package app.message.request

import api.client.OkHttpType
import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.ParamUtils
import app.util.SendResult
import app.util.UrlUtils
import params.GroupChannelChangeLogsParams

internal class MyGroupChannelChangeLogRequest(
    private val tokenOrTimestamp: SendResult<String, Long>,
    private val changeLogsParams: GroupChannelChangeLogsParams,
    override val userId: String?,
    override val okHttpType: OkHttpType
) : ApiRequest2 {
    /**
     * A null userId reaches format as null instead of being encoded.
     */
    override val url = ApiEndpoint.USERS_USERID_MYGROUPCHANNELS_CHANGELOGS.publicUrl()
        .format(userId?.let { UrlUtils.encode(it) })
    /**
     * The flag defaults to true, so is_explicit_request is sent unless setExplicit(false) is
     * called first.
     */
    private var isExplicit = true

    override fun canSync(): Boolean {
        return okHttpType != OkHttpType.BACK_SYNC
    }

    fun isExplicit(): Boolean {
        return isExplicit
    }

    fun setExplicit(explicit: Boolean) {
        isExplicit = explicit
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()

        // StringSyncToken gives token and FailureResult gives change_ts; any other subtype adds
        // neither.
        when (tokenOrTimestamp) {
            is SendResult.StringSyncToken -> {
                ParamUtils.putIfNotNull(params, "token", tokenOrTimestamp.value)
            }
            is SendResult.FailureResult -> {
                params["change_ts"] = tokenOrTimestamp.value.toLong().toString()
            }
            else -> {
            }
        }
        params["show_member"] = true.toString()
        params["show_read_receipt"] = true.toString()
        params["show_delivery_receipt"] = true.toString()
        params["show_empty"] = changeLogsParams.includeEmpty.toString()
        params["show_frozen"] = changeLogsParams.includeFrozen.toString()
        params["include_chat_notification"] = changeLogsParams.includeChatNotification.toString()
        ParamUtils.putIf(params, "is_explicit_request", true.toString()) {
            isExplicit
        }
        return params
    }

    override val filters: Map<String, Any>
        get() {
            val filters = HashMap<String, Any>()
            // Custom types are added only when the list is non-null and non-empty.
            changeLogsParams.customTypes?.takeIf { it.isNotEmpty() }?.let {
                ParamUtils.putIf(filters, "custom_types", it) { it.isNotEmpty() }
            }
            return filters
        }
}
