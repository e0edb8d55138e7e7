/*
 * Holds one shared OkHttp engine and turns two Ktor connection failures into the app's network
 * errors. JvmName sets the class name under which Java callers reach these top-level functions.
 */
@file:JvmName("NetworkErrorMapper")

package com.renletro.core.network

import errors.toException
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.request.HttpRequest
import java.nio.channels.UnresolvedAddressException

// Maps Ktor's network exceptions to the app's network errors.
// (The Kotlin that NetworkErrorMapper.java was decompiled from: Kotlin callers need these as
// top-level functions, and mapException is a suspend function.)

/**
 * Created once when the class loads and shared by every caller of getHttpClient.
 */
private val httpClient: HttpClientEngine = OkHttp.create()

/**
 * Returns the same engine instance to every caller.
 */
fun getHttpClient(): HttpClientEngine = httpClient

/**
 * Connect timeouts become ServerNotReachable and unresolved hosts become NotReachable, and
 * both are thrown. Any other throwable is ignored and the call returns normally.
 */
suspend fun mapException(throwable: Throwable, responseData: HttpRequest) {
    // Checked by type, so subclasses of ConnectTimeoutException map to ServerNotReachable as well.
    if (throwable is ConnectTimeoutException) {
        throw NetworkError.ServerNotReachable.toException()
    }
    if (throwable is UnresolvedAddressException) {
        throw NetworkError.NotReachable.toException()
    }
}
