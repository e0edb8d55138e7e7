/*
 * Logs HTTP requests and responses as a Ktor client plugin, writing each line to Log.d under the
 * "HttpClient" tag. The info, headers and body flags of the configured level decide how much is
 * written. Installer.prepare builds the instance from Config, and install then hooks the request
 * side into the send pipeline's Monitoring phase and the response side into the receive pipeline's
 * After phase. A response body is split into two channels: one is read and logged in a launched
 * coroutine, and the other continues down the pipeline, so logging never consumes the body the
 * caller reads.
 */
package http.logging

import com.renletro.core.log.Log
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.observer.wrapWithContent
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.util.AttributeKey
import io.ktor.util.split
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.availableForRead
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.launch

/**
 * A client's plugin for logging requests and responses (including bodies).
 */
class HttpLogging private constructor(private val level: LogLevel) {

    fun getConfig(): LogLevel {
        return this.level
    }

    private fun log(message: String) {
        Log.d("HttpClient", message)
    }

    /**
     * Returns at once if no bytes are buffered yet. Otherwise it logs line by line until
     * readUTF8Line returns null; the let gives Unit for each line read, so the loop ends only at
     * null.
     */
    private suspend fun logResponseBody(content: ByteReadChannel) {
        if (content.availableForRead <= 0) return // if content is empty

        do {
            val line = content.readUTF8Line()?.let { line ->
                log(line)
            }
        } while (line != null)
    }

    private fun logHeaderList(key: String, values: List<String>) {
        log("$key: ${values.joinToString("; ")}")
    }

    /**
     * Returns the body only when info is on. On null, the caller proceeds with the pipeline's own
     * subject. If the body is not OutgoingContent, the cast throws, and installRequestLogging
     * catches it.
     */
    private suspend fun logRequestBody(request: HttpRequestBuilder): OutgoingContent? {
        val content = request.body as OutgoingContent
        // A body counts as present when a content type is set and its length is not zero.
        val hasBody = content.contentType != null && content.contentLength != 0L

        if (level.info) {
            val builder = StringBuilder()
            builder.append("--> ${request.method.value} ${request.url.encodedPath}")
            if (hasBody) {
                builder.append(" (${content.contentLength!!}-byte body)")
            }
            log(builder.toString())
        }

        if (level.headers) {
            // Headers are copied into a mutable map so that the content type and length, which are
            // read from the body, can be added before printing.
            val headers = request.headers.entries().associate { it.key to it.value }.toMutableMap()
            if (hasBody) {
                headers[HttpHeaders.ContentType] = listOf(content.contentType!!.toString())
                headers[HttpHeaders.ContentLength] = listOf(content.contentLength!!.toString())
            }
            for ((key, values) in headers) {
                logHeaderList(key, values)
            }
        }

        if (level.body && hasBody) {
            // Only ByteArrayContent gives bytes to log. Any other body gets an empty ByteChannel,
            // so logResponseBody returns without writing anything.
            val channel: ByteReadChannel = if (content is OutgoingContent.ByteArrayContent) {
                ByteReadChannel(content.bytes())
            } else {
                ByteChannel()
            }
            logResponseBody(channel)
        }

        if (level.headers || level.body) log("--> END POST")

        return if (level.info) content else null
    }

    private fun installRequestLogging(scope: HttpClient) {
        scope.sendPipeline.intercept(HttpSendPipeline.Monitoring) {
            // A failure while logging is recorded and does not stop the request.
            val content = try {
                logRequestBody(context)
            } catch (e: Exception) {
                Log.e(e)
                null
            }

            // A failure further down the pipeline is logged when info is on and then rethrown
            // unchanged.
            try {
                proceedWith(content ?: subject)
            } catch (cause: Throwable) {
                if (getConfig().info) log("<-- REQUEST FAILED: $cause")
                throw cause
            }
        }
    }

    @OptIn(io.ktor.utils.io.InternalAPI::class)
    private fun installResponseLogging(scope: HttpClient) {
        scope.receivePipeline.intercept(HttpReceivePipeline.After) { received ->
            var response = received

            if (getConfig().info) {
                // Timestamps are in milliseconds. A request at 1000 and a response at 1250 give
                // 250ms.
                val duration = response.responseTime.timestamp - response.requestTime.timestamp
                log("<-- ${response.request.url} ${response.status} (${duration}ms, ${response.contentLength() ?: 0L}-byte body)")
            }

            val logHeaders = getConfig().headers
            if (logHeaders) {
                response.headers.forEach { key, values -> logHeaderList(key, values) }
            }

            if (getConfig().body && response.contentType() != null) {
                // One copy of the body is logged in the background, the other is passed on
                val (loggingContent, responseContent) = response.rawContent.split(response)
                val newResponse = response.call.wrapWithContent(responseContent).response
                val sideResponse = response.call.wrapWithContent(loggingContent).response
                // Runs in the interceptor's scope, so the body and "<-- END HTTP" may appear after
                // later log lines.
                launch {
                    logResponseBody(sideResponse.bodyAsChannel())
                    log("<-- END HTTP")
                }
                // Downstream readers get the second channel, not the already split raw content.
                response = newResponse
            } else if (logHeaders) {
                log("<-- END HTTP")
            }

            proceedWith(response)
        }
    }

    class Config {
        /**
         * Default applies when the install block does not set a level.
         */
        var level: LogLevel = LogLevel.INFO
    }

    companion object Installer : HttpClientPlugin<Config, HttpLogging> {

        /**
         * This key is used to identify the plugin in the client's attributes.
         */
        override val key: AttributeKey<HttpLogging> = AttributeKey<HttpLogging>("Logging")

        override fun prepare(block: Config.() -> Unit): HttpLogging {
            val config = Config().apply(block)
            return HttpLogging(config.level)
        }

        /**
         * Both hooks are installed on the same client, with the request side first.
         */
        override fun install(plugin: HttpLogging, scope: HttpClient) {
            plugin.installRequestLogging(scope)
            plugin.installResponseLogging(scope)
        }
    }
}
