/*
 * Builds a request marked isSecure false. Its body is a JSON object holding the device id and the
 * stats collection as a "log_entries" array. Subclasses change only the url.
 */
package statistics

import app.command.Request
import app.endpoint.ApiEndpoint
import app.util.toJsonArray
import app.util.toRequestBody
import com.google.gson.JsonObject
import okhttp3.RequestBody

internal open class SdkStatistics(
    private val deviceId: String,
    private val stats: Collection<Any>,
) : Request {

    override val url: String get() = ApiEndpoint.SDK_STATISTICS.url(true)

    override val isSecure: Boolean get() = false

    /**
     * The JSON body is built again on every call from the stats collection held at construction.
     */
    override fun getPayload(): RequestBody =
        JsonObject().apply {
            addProperty("device_id", deviceId)
            add("log_entries", stats.toJsonArray())
        }.toRequestBody()
}
