package statistics

import app.command.ApiRequest
import app.endpoint.ApiEndpoint
import app.http.RequestBody
import app.util.toJsonArray
import app.util.toRequestBody
import com.google.gson.JsonObject

internal open class SdkStatistics(
    private val deviceId: String,
    private val stats: Collection<Any>,
) : ApiRequest {

    override val url: String get() = ApiEndpoint.SDK_STATISTICS.url(true)

    override val isSecure: Boolean get() = false

    /**
     * Built fresh on each read, so it reflects the device id and stats given at construction.
     */
    override val body: RequestBody
        get() = JsonObject().apply {
            addProperty("device_id", deviceId)
            add("log_entries", stats.toJsonArray())
        }.toRequestBody()
}
