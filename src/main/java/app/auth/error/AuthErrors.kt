package app.auth.error

import com.renletro.auth.domain.error.AuthError
import com.renletro.core.error.ErrorException
import errors.toThrowable

/**
 * The auth error as a throwable exception, carrying the error for display.
 */
fun authException(error: AuthError): ErrorException = error.toThrowable()
