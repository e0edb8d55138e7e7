/*
 * Formatter that reads an Int from a TemporalAccessor. Construction rejects a minDigits outside
 * 0..9, so a minDigits of 10 throws IllegalArgumentException.
 */
package app.format

import java.time.temporal.TemporalAccessor
class NumberFormatter(private val number: Function1<TemporalAccessor, Int>, private val minDigits: Int) : Formatter {
    init {
        require(!(minDigits < 0)) { "The minimum number of digits ($minDigits) is negative" }
        require(!(minDigits > 9)) { "The minimum number of digits ($minDigits) exceeds the length of an Int" }
    }
}
