/*
 * Defines the app's general-purpose errors as a closed set of ConfirmError cases, each carrying a
 * numeric code, localized title and description resources, and an optional underlying cause. All
 * cases share the group id GEN, so a code is only unique together with it, as in GEN-3 for
 * Internal.
 */
package com.renletro.core

import app.EventType
import app.resources.StringRes
import app.resources.toStringRes
import errors.ConfirmError

sealed class GenericError
    (
    override val code: Int,
    override val title: StringRes,
    override val description: StringRes,
    override val cause: Throwable?
) : ConfirmError {

    override val groupId: String = "GEN"

    // Taken from the runtime class, so each case reports its own class name, for example Unknown.
    override val name: String = this::class.simpleName!!

    class Unknown(
        cause: Throwable? = null
    ) : GenericError(
        code = 1,
        title = EventType.unknownErrorTitle.toStringRes(),
        description = EventType.unknownErrorDescription.toStringRes(),
        cause = cause
    )

    class Unsupported(
        cause: Throwable? = null
    ) : GenericError(
        code = 2,
        title = EventType.unsupportedErrorTitle.toStringRes(),
        description = EventType.unsupportedErrorDescription.toStringRes(),
        cause = cause
    )

    class Internal(
        cause: Throwable? = null
    ) : GenericError(
        code = 3,
        title = EventType.internalErrorTitle.toStringRes(),
        description = EventType.internalErrorDescription.toStringRes(),
        cause = cause
    )
}
