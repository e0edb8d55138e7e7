/*
 * Sealed base for the outcomes that a refresh task returns and reports.
 */
package session

sealed class SessionRefreshResult
