/*
 * Prefers a non-empty token; otherwise reports the expiry as a failure, or null.
 */
package app.dbconfig

import app.util.SendResult

fun TokenDataSource.toUiText(): SendResult<String, Long>? {
    val token = getToken()?.takeIf { it.isNotEmpty() }
    if (token != null) {
        return SendResult.StringSyncToken(token)
    }
    return getExpiry()?.let { SendResult.FailureResult(it.toLong()) }
}
