/*
 * Formatter that holds an ordered list of other Formatter instances privately.
 */
package app.format

class ListFormatter(private val formatters: List<Formatter>) : Formatter
