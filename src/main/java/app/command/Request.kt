/*
 * The body comes from getPayload, which every implementation must supply.
 */
package app.command

import okhttp3.RequestBody

/**
 * Adds a payload to the base envelope; sent as a POST.
 */
interface Request : ApiRequest {

    fun getPayload(): RequestBody
}
