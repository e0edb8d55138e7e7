/*
 * Formatter that wraps one other Formatter together with an Int width.
 */
package app.format

class PaddingFormatter(private val formatter: Formatter, private val width: Int) : Formatter
