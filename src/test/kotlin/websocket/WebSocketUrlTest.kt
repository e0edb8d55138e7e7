/*
 * Checks the URL WebSocketUrl.build produces: a StringSyncToken pair becomes form-encoded user_id
 * and access_token (a space as +, & as %26), a FailureResult becomes key, the user agent is
 * encoded, the last flag gives active=1 or 0, and the SDK query is appended unencoded.
 */
package websocket

import app.util.SendResult
import org.junit.Assert.assertEquals
import org.junit.Test

class WebSocketUrlTest {
    @Test
    fun firstLoginCarriesUserAndTokenThenSdkQuery() {
        val url = WebSocketUrl.build(
            "wss://127.0.0.1:8788/", "APP", SendResult.StringSyncToken("u 1" to "t&k"),
            "Android/c1.0.6", "main_sdk_info=chat/android/4.26.0&device_os_platform=android", true,
        )
        assertEquals(
            "wss://127.0.0.1:8788/?ai=APP&user_id=u+1&access_token=t%26k&SB-User-Agent=Android%2Fc1.0.6&active=1" +
                "&main_sdk_info=chat/android/4.26.0&device_os_platform=android",
            url,
        )
    }

    @Test
    fun reconnectCarriesSessionKeyOnly() {
        // The base has no trailing slash, yet the result has one before the query.
        val url = WebSocketUrl.build("wss://h", "APP", SendResult.FailureResult("KEY"), "UA", "", false)
        assertEquals("wss://h/?ai=APP&key=KEY&SB-User-Agent=UA&active=0", url)
    }
}
