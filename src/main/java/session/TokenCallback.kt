/*
 * Holds the fetched flag, token slot and lock that fetchNewToken waits on.
 */
package session

import handler.SessionTokenRequester
import util.TimeoutLock

class TokenCallback internal constructor(
    private val fetched: BooleanArray, private val token: Array<String?>, private val timeoutLock: TimeoutLock): SessionTokenRequester
