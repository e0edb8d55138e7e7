/*
 * Sends chat REST calls through OkHttp and turns the answer into a JsonElement. Each call builds a
 * request from baseUrl plus the path, with headers from RequestHeaders, and runs it synchronously
 * on the calling thread. It then parses the body and checks both the error flag and the HTTP
 * status. cancel sets a flag that stays set and cancels the running call, so it stops the call in
 * progress and every later one.
 */
package w6

import app.auth2.AuthContext
import app.command.ApiRequest
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import logging.Logger2
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * Runs one chat REST call on the given client: GET for [execute], POST for the calls with a
 * body. The answer is the parsed JSON body; an error answer ({"error": true, "message", "code"})
 * or an HTTP failure is thrown as a SendbirdException.
 */
internal class RequestExecutor(
    private val apiRequest: ApiRequest,
    private val context: AuthContext,
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val customHeader: Map<String, String?>?,
    private val isSessionKeyRequired: Boolean,
    private val sessionKey: String?,
    private val statCollectorManager: StatManager,
) {
    @Volatile
    private var call: Call? = null

    @Volatile
    private var cancelled = false

    fun execute(url: String): JsonElement = run(newRequest(url).get().build())

    fun executeWithBody(url: String, body: RequestBody): JsonElement = run(newRequest(url).post(body).build())

    /**
     * Like [executeWithBody], and [cancel] stops it while it runs.
     */
    fun executePlain(url: String, body: RequestBody): JsonElement = run(newRequest(url).post(body).build())

    fun cancel() {
        cancelled = true
        call?.cancel()
    }

    private fun newRequest(url: String): Request.Builder {
        // trimEnd drops trailing slashes, so url must start with "/"; a base ending in "/" plus
        // "/users" gives a single slash between them.
        val builder = Request.Builder().url(baseUrl.trimEnd('/') + url)
        RequestHeaders.build(
            userAgent = context.buildUserAgent(),
            sdkUserAgent = context.statsProvider.toQueryString(),
            customHeader = customHeader,
            isSessionKeyRequired = isSessionKeyRequired,
            sessionKey = sessionKey,
            sentAt = System.currentTimeMillis(),
        ).forEach { (key, value) -> builder.header(key, value) }
        return builder
    }

    private fun run(request: Request): JsonElement {
        Logger2.debug("API request: ${request.method} ${request.url.encodedPath}")
        val newCall = client.newCall(request)
        call = newCall
        // The call is published before the flag is checked, so a cancel that arrives before or
        // after this point still stops the call.
        if (cancelled) newCall.cancel()
        try {
            newCall.execute().use { response ->
                val text = response.body?.string().orEmpty()
                // An unparseable body is an error on success but is ignored on an HTTP failure, so
                // a 502 with an HTML page becomes SendbirdException("HTTP 502", 502).
                val json = try { parse(text) } catch (e: SendbirdException) { if (response.isSuccessful) throw e else JsonObject() }
                // A 200 answer with {"error": true, "message": "m", "code": 400} still throws,
                // with message m and code 400.
                val error = (json as? JsonObject)?.takeIf { it.get("error")?.let { e -> e.isJsonPrimitive && e.asBoolean } == true }
                if (error != null || !response.isSuccessful) {
                    val message = error?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "HTTP ${response.code}"
                    val code = error?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: response.code
                    throw SendbirdException(message, code)
                }
                return json
            }
        } catch (e: IOException) {
            // OkHttp reports a cancelled call as an IOException too, so a cancel shows up as a
            // SendbirdNetworkException.
            throw SendbirdNetworkException("API request failed: ${e.message}", e)
        } finally {
            call = null
        }
    }

    private fun parse(text: String): JsonElement = try {
        // A blank body parses as an empty object rather than as an error.
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
    } catch (e: Exception) {
        throw SendbirdException("Malformed response: ${e.message}", 800130)
    }
}
