/*
 * Declares the same getPayload as Request but does not extend it.
 */
package app.command

import okhttp3.RequestBody

/**
 * Same shape as Request, a payload on top of the base envelope. It is kept as a separate type so
 * the two are not interchangeable.
 */
interface Response : ApiRequest {

    fun getPayload(): RequestBody
}
