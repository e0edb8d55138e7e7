/*
 * Adapts Ktor to Apollo's HttpEngine interface. Each Apollo request is translated into a Ktor
 * request, sent, and passed to validate with status OK. The reply is then copied back into an
 * Apollo response with its status, body and headers. The engine holds the Ktor client and closes
 * it when Apollo closes the engine.
 */
package app.network2

import com.apollographql.apollo.api.http.HttpHeader
import com.apollographql.apollo.api.http.HttpMethod
import com.apollographql.apollo.api.http.HttpRequest
import com.apollographql.apollo.api.http.HttpResponse
import com.apollographql.apollo.network.http.HttpEngine
import com.renletro.core.network.NetworkClients.validate
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.flattenEntries
import okio.Buffer
import io.ktor.http.HttpMethod as KtorHttpMethod

class NetworkRequestExecutor(private val client: HttpClient) : HttpEngine {

    override suspend fun execute(request: HttpRequest): HttpResponse {
        val builder = HttpRequestBuilder()

        builder.url(request.url)
        // The when is used as an expression without an else, so it must cover every Apollo method.
        builder.method =
            when (request.method) {
                HttpMethod.Get -> KtorHttpMethod.Get
                HttpMethod.Post -> KtorHttpMethod.Post
            }

        request.headers.forEach {
            builder.header(it.name, it.value)
        }

        val body = request.body
        if (body != null) {
            builder.header(HttpHeaders.ContentType, body.contentType)
            // The body is written into an in-memory buffer and sent as a UTF-8 string, so the
            // whole payload is held in memory.
            val buffer = Buffer()
            body.writeTo(buffer)
            val bodyContent = buffer.readUtf8()
            builder.setBody(bodyContent)
        }

        val response = client.request(builder)
        val validatedResponse = response.validate(HttpStatusCode.OK)
        // The response body is read fully into a byte array before Apollo receives it.
        val responseBuffer = validatedResponse.body<ByteArray>()
        val okioBuffer = Buffer().write(responseBuffer)
        val responseBuilder = HttpResponse.Builder(validatedResponse.status.value).body(okioBuffer)
        responseBuilder.headers(
            validatedResponse.headers.flattenEntries().map {
                HttpHeader(
                    name = it.first,
                    value = it.second,
                )
            }
        )

        return responseBuilder.build()
    }

    override fun close() {
        client.close()
    }
}
