/*
 * Defines the sign-in errors as ConfirmError singletons, each with a numeric code and title and
 * description string resources. The group id, name and cause follow one rule for every case, so
 * only code and the two resources differ between them.
 */
package com.renletro.auth.domain.error

import app.resources.IntValue
import app.resources.StringRes
import app.resources.toStringRes
import com.renletro.dreemhealth.R
import errors.ConfirmError

/**
 * Errors of sign-in and account activation. Group "AUTH"; e.g. InvalidEmailPassword reports as
 * AUTH-2.
 */
sealed class AuthError(
    override val code: Int,
    override val title: StringRes,
    override val description: StringRes,
) : ConfirmError {

    /**
     * Shared by every case, so only code tells the cases apart within the group.
     */
    override val groupId: String = "AUTH"

    /**
     * The data object's simple name, such as "MultiAttemptsFailure"; the !! holds because every
     * subclass here is a named object.
     */
    override val name: String = this::class.simpleName!!

    /**
     * These errors never wrap an underlying throwable.
     */
    override val cause: Throwable? = null

    /**
     * No usable credential: none is stored for a biometric login, or it is not an e-mail and
     * password.
     */
    data object InvalidCredential : AuthError(
        code = 1,
        title = IntValue(R.string.auth_invalid_credential_title).toStringRes(),
        description = IntValue(R.string.auth_invalid_credential_description).toStringRes()
    )

    /**
     * The server rejected the e-mail and password.
     */
    data object InvalidEmailPassword : AuthError(
        code = 2,
        title = IntValue(R.string.auth_invalid_email_password_title).toStringRes(),
        description = IntValue(R.string.auth_invalid_email_password_description).toStringRes()
    )

    /**
     * Too many failed attempts in a row.
     */
    data object MultiAttemptsFailure : AuthError(
        code = 3,
        title = IntValue(R.string.auth_multi_attempts_failure_title).toStringRes(),
        description = IntValue(R.string.auth_multi_attempts_failure_description).toStringRes()
    )
}
