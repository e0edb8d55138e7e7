package app.message.request

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.ParamUtils
import app.util.SendResult
import app.util.UrlUtils

/** 투표 로그를 조회하는 request
 * @param isOpen 채널이 오픈채널인가
 * @param channelUrl 채널 url
 * @param tokenOrTimestamp token 혹은 change_ts 로 전달할 기준값
 * @param limit 가져올 투표로그의 개수
 * */
internal class PollChangeLogRequest(
    isOpen: Boolean,
    channelUrl: String,
    private val tokenOrTimestamp: SendResult<String, Long>,
    private val limit: Int = 100
) : ApiRequest2 {
    override val url = if (isOpen) {
        ApiEndpoint.OPENCHANNELS_POLLS_CHANGELOG
    } else {
        ApiEndpoint.GROUPCHANNELS_POLLS_CHANGELOG
    }.publicUrl().format(UrlUtils.encode(channelUrl))

    private var _isLoaded: Boolean = false

    override val isLoaded: Boolean
        get() = _isLoaded

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // StringSyncToken sends a token and FailureResult sends change_ts. Any other subtype sends
        // no anchor, so only limit goes out.
        when (tokenOrTimestamp) {
            is SendResult.StringSyncToken -> {
                // A null token value adds no key.
                ParamUtils.putIfNotNull(params, "token", tokenOrTimestamp.value)
            }
            is SendResult.FailureResult -> {
                params["change_ts"] = tokenOrTimestamp.value.toLong().toString()
            }
            else -> {
            }
        }
        // The limit is sent as given, 100 by default. No range check is made here.
        params["limit"] = limit.toString()
        return params
    }
}
