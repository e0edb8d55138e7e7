/*
 * Builds a JwtToken from the receiver string, throwing on malformed input.
 */
package app.common

internal fun String.parseJwtToken(): JwtToken =
    JwtToken(this)
