/*
 * A fun interface, so a Kotlin lambda can be passed wherever a callback is expected.
 */
package api.client

import app.sendbird.util.ApiResult

/**
 * Gets the answer to a command or request: the received command or response on success, the
 * error otherwise.
 */
internal fun interface ResponseCallback {
    fun onResult(apiResult: ApiResult)
}
