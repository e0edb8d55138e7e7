/*
 * Formatter that keeps one fixed string supplied at construction.
 */
package app.format

class LiteralFormatter(private val string: String) : Formatter
