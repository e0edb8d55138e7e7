/*
 * Converts in both directions between the stored JSON records and the auth model types, so the
 * repository can persist them as text.
 */
package app.auth.local

import app.auth.model.AuthCredential
import app.auth.model.AuthToken
import app.common.parseJwtToken
import app.common.parseUuid
import errors.toThrowable
import com.renletro.core.GenericError

/**
 * Only the "email_password" type maps; any other type throws, and a null email or password with
 * that type fails at the !! check.
 */
internal fun AuthCredentialJson.toCredential(): AuthCredential = when (type) {
    "email_password" -> AuthCredential.EmailPassword(email!!, password!!)
    else -> throw GenericError.Unsupported().toThrowable()
}

internal fun AuthCredential.toCredentialJson(): AuthCredentialJson = when (this) {
    is AuthCredential.EmailPassword -> AuthCredentialJson("email_password", email, password)
    else -> throw GenericError.Unsupported().toThrowable()
}

internal fun AuthTokenJson.toToken(): AuthToken =
    AuthToken(userId.parseUuid(), accessToken.parseJwtToken(), refreshToken.parseJwtToken())

internal fun AuthToken.toTokenJson(): AuthTokenJson =
    AuthTokenJson(userId.toString(), accessToken.toString(), refreshToken.toString())
