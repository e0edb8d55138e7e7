/*
 * Builds the app settings request from a choice of resume point. A token resumes the paging, a
 * timestamp asks for the changes since then, and null starts from the beginning.
 */
package appsettings

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.SendResult
import com.sendbird.android.user.User

/**
 * Fetches a page of the app configs: from a page token, or those changed since a timestamp (the
 * ts of the last page processed); with neither, from the start.
 */
class GetAppSettingsRequest(
    private val tsOrToken: SendResult<String, Long>?,
    override val currentUser: User?
) : ApiRequest2 {
    override val url: String = ApiEndpoint.APP_SETTINGS.url(true)

    /**
     * For example, FailureResult(12345) gives ts=12345 and StringSyncToken("abc") gives token=abc.
     */
    override fun getParams(): Map<String, String> = when (tsOrToken) {
        is SendResult.StringSyncToken -> mapOf("token" to tsOrToken.value)
        is SendResult.FailureResult -> mapOf("ts" to tsOrToken.value.toString())
        null -> emptyMap()
    }
}
