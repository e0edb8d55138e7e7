/*
 * Builds the app's Ktor client and a helper for checking a response's status. The client resolves
 * relative requests against baseUrl, adds app and device headers when an Environment is given,
 * applies a 15-second timeout and decodes JSON leniently. It turns 401 and 5xx responses and
 * request timeouts into NetworkError exceptions.
 */
package com.renletro.core.network

import app.core.Environment
import connection.ConnectingState
import errors.toException
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpCallValidator
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import http.logging.HttpLogging

fun HttpResponse.requireAcceptedStatus(
    vararg codes: HttpStatusCode
): HttpResponse {
    // Only the listed codes pass, so with OK and Created given, a 204 response throws
    // HttpCodeNotAccepted(204).
    if (!codes.contains(status)) {
        throw NetworkError.HttpCodeNotAccepted(status.value).toException()
    } else {
        return this
    }
}

fun createHttpClient(
    baseUrl: String,
    env: Environment? = null,
    connectingState: ConnectingState? = null,
    logLevel: LogLevel = LogLevel.NONE,
    engine: HttpClientEngine = getHttpClient(),
) = HttpClient(engine) {

    install(HttpLogging) {
        level = logLevel
    }

    defaultRequest {
        url(baseUrl)
        env?.let {
            header("x-app-os", env.osVersion)
            header("x-app-build-code", env.appBuildCode)
            header("x-app-version", env.appVersion)
        }
        connectingState?.let {
            header(HttpHeaders.UserAgent, it.build())
        }
    }

    // The UserAgent plugin is installed only with an Environment, and its agent string combines
    // app name and version with platform, OS version, maker and model.
    env?.let {
        install(UserAgent) {
            agent =
                "${env.appName}/${env.appVersion} (${env.platform} ${env.osVersion}; ${env.manufacturer}; ${env.deviceModel})"
        }
    }

    install(HttpTimeout) {
        // The value is in milliseconds, giving 15 seconds each for connecting, for the whole
        // request and for socket inactivity.
        val timeout = 15000L
        connectTimeoutMillis = timeout
        requestTimeoutMillis = timeout
        socketTimeoutMillis = timeout
    }

    install(ContentNegotiation) {
        // Response fields missing from the target class are skipped instead of failing decoding.
        json(Json { ignoreUnknownKeys = true })
    }

    install(HttpCallValidator) {
        validateResponse { response ->
            val statusCode = response.status.value
            // Other statuses, such as 404, pass validation untouched and are left to the caller,
            // for example to requireAcceptedStatus.
            when (statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    throw NetworkError.BadAuthentication.toException()
                }

                in 500..599 -> {
                    throw NetworkError.ServerInternalError.toException()
                }
            }
        }
        handleResponseExceptionWithRequest(::mapException)

        // Request timeouts are reported as an unreachable server.
        handleResponseExceptionWithRequest { cause, _ ->
            when (cause) {
                is HttpRequestTimeoutException -> throw NetworkError.ServerNotReachable.toException()
            }
        }
    }
}
