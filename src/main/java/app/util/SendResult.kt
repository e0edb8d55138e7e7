/*
 * A covariant two-way result, where each case fixes one type parameter and sets the other to
 * Nothing.
 */
package app.util

/**
 * One of two values: [StringSyncToken] holds the first kind (a token, an id, a user id with its
 * access token), [FailureResult] the second (a timestamp, a session key).
 */
sealed class SendResult<out A, out B> {
    /**
     * Because the other parameter is Nothing, a StringSyncToken<String> fits any
     * SendResult<String, B>.
     */
    data class StringSyncToken<out A>(val value: A) : SendResult<A, Nothing>()

    data class FailureResult<out B>(val value: B) : SendResult<Nothing, B>()
}
