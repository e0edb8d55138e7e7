/*
 * Lists the network failures the client reports as ConfirmErrors under group NET, with each case
 * fixing its code and its localized title and description. The cases are singletons except
 * HttpCodeNotAccepted, which also carries the HTTP status that was refused.
 */
package com.renletro.core.network

import errors.ConfirmError
import app.EventType
import app.resources.StringRes
import app.resources.toStringRes

sealed class NetworkError(
    override val code: Int,
    override val title: StringRes,
    override val description: StringRes,
) : ConfirmError {

    override val groupId: String = "NET"

    override val name: String = this::class.simpleName!!

    /**
     * No case here carries an underlying exception, so cause is always null.
     */
    override val cause: Throwable? = null

    data object NotReachable : NetworkError(
        code = 1,
        title = EventType.notReachableTitle.toStringRes(),
        description = EventType.notReachableDescription.toStringRes()
    )

    data object ServerNotReachable : NetworkError(
        code = 2,
        title = EventType.serverNotReachableTitle.toStringRes(),
        description = EventType.serverNotReachableDescription.toStringRes()
    )

    data object ServerInternalError : NetworkError(
        code = 3,
        title = EventType.serverInternalErrorTitle.toStringRes(),
        description = EventType.serverInternalErrorDescription.toStringRes()
    )

    data object BadAuthentication : NetworkError(
        code = 4,
        title = EventType.badAuthenticationTitle.toStringRes(),
        description = EventType.badAuthenticationDescription.toStringRes()
    )

    data class HttpCodeNotAccepted(
        val httpCode: Int
    ) : NetworkError(
        code = 5,
        title = EventType.httpCodeNotAcceptedTitle.toStringRes(),
        description = EventType.httpCodeNotAcceptedDescription.toStringRes()
    ) {
        /**
         * Appends the status to the class name, so a refused 404 is named HttpCodeNotAccepted 404
         * and its ErrorException message reads HttpCodeNotAccepted 404 (code: NET-5).
         */
        override val name: String
            get() = "${super.name} $httpCode"
    }
}
