package app.common

/**
 * Text keys mapped to text values, as the decoded parts of a token are kept.
 */
typealias StringMap = Map<String, String>
