/*
 * Pairs two version strings, current and minimal, kept unparsed as text.
 */
package app.model

data class Version(val current: String, val minimal: String)
