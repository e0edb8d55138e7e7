/*
 * Sixteen properties in eight title and description pairs. Each is an IntValue that wraps a string
 * resource id rather than text, so the words come from the app's resources and follow the device
 * language. The pairs cover unknown, unsupported and internal errors, an unreachable network or
 * server, a server-side internal error, failed authentication, and an HTTP code that is not
 * accepted. A caller takes the Title of one pair for the heading and the matching Description for
 * the body.
 */
package app

import app.resources.IntValue
import com.renletro.dreemhealth.R

/**
 * String resources of the error titles and descriptions shown for GenericError and NetworkError.
 */
object EventType {
    val unknownErrorTitle = IntValue(R.string.unknown_error_title)
    val unknownErrorDescription = IntValue(R.string.unknown_error_description)
    val unsupportedErrorTitle = IntValue(R.string.unsupported_error_title)
    val unsupportedErrorDescription = IntValue(R.string.unsupported_error_description)
    val internalErrorTitle = IntValue(R.string.internal_error_title)
    val internalErrorDescription = IntValue(R.string.internal_error_description)
    val notReachableTitle = IntValue(R.string.not_reachable_title)
    val notReachableDescription = IntValue(R.string.not_reachable_description)
    val serverNotReachableTitle = IntValue(R.string.server_not_reachable_title)
    val serverNotReachableDescription = IntValue(R.string.server_not_reachable_description)
    val serverInternalErrorTitle = IntValue(R.string.server_internal_error_title)
    val serverInternalErrorDescription = IntValue(R.string.server_internal_error_description)
    val badAuthenticationTitle = IntValue(R.string.bad_authentication_title)
    val badAuthenticationDescription = IntValue(R.string.bad_authentication_description)
    val httpCodeNotAcceptedTitle = IntValue(R.string.http_code_not_accepted_title)
    val httpCodeNotAcceptedDescription = IntValue(R.string.http_code_not_accepted_description)
}
