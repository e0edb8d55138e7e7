/*
 * Formatter that holds a function mapping a TemporalAccessor to a String.
 */
package app.format

import java.time.temporal.TemporalAccessor
class SymbolFormatter(private val string: Function1<TemporalAccessor, String>) : Formatter
