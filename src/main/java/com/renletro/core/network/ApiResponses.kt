/*
 * Gives three names for one status check, each passing its codes unchanged to
 * requireAcceptedStatus, so they behave identically.
 */
package com.renletro.core.network

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

// The status checks of the clinic calls, under the names their callers use. Each returns the
// response when its status is one of the accepted codes and otherwise throws
// NetworkError.HttpCodeNotAccepted; 401 and 5xx never get here, the client's validator throws
// them first.

object ApiResponses {
    /**
     * The spread passes each code on. With no codes given, what counts as accepted is decided by
     * requireAcceptedStatus.
     */
    fun check(response: HttpResponse, vararg codes: HttpStatusCode): HttpResponse =
        response.requireAcceptedStatus(*codes)
}

object ResponseParser {
    fun expectStatus(response: HttpResponse, vararg codes: HttpStatusCode): HttpResponse =
        response.requireAcceptedStatus(*codes)
}

/**
 * The extension form, called as response.handleWith(...).
 */
fun HttpResponse.handleWith(vararg codes: HttpStatusCode): HttpResponse = requireAcceptedStatus(*codes)
