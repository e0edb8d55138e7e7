/*
 * Maps each status to the LoadStatus of the same name. The when covers the nullable type, so null
 * passes through as null.
 */
package app.result

import app.push.PushTokenStatus

/**
 * Turns the chat client's push registration status into the status handed to the app.
 */
object ConnectStatusMapper {
    fun map(status: PushTokenStatus?): LoadStatus? = when (status) {
        PushTokenStatus.SUCCESS -> LoadStatus.SUCCESS
        PushTokenStatus.PENDING -> LoadStatus.PENDING
        PushTokenStatus.ERROR -> LoadStatus.ERROR
        null -> null
    }
}
