/*
 * Formatter built from a list of other Formatter instances, which it holds privately.
 */
package app.format

class AlternativeFormatter(private val formatters: List<Formatter>) : Formatter
