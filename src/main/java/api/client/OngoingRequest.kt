/*
 * Pairs a request's start time with the future that yields its JSON result.
 */
package api.client

import com.google.gson.JsonElement
import java.util.concurrent.FutureTask

internal data class OngoingRequest(
    val requestedAt: Long,
    val future: FutureTask<JsonElement>
) {

}
