package app.patient

import com.renletro.core.network.handleWith
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

/**
 * The body of a 200 OK response as T; any other status throws NetworkError.HttpCodeNotAccepted
 * before the body is read.
 */
internal suspend inline fun <reified T> HttpResponse.await(): T = handleWith(HttpStatusCode.OK).body()
