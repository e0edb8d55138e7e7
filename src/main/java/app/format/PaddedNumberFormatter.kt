/*
 * Formatter that reads an Int from a TemporalAccessor, with a minimum and an optional maximum
 * digit count. Its init only checks that minDigits lies within 0..9.
 */
package app.format

import java.time.temporal.TemporalAccessor
class PaddedNumberFormatter(
    private val number: Function1<TemporalAccessor, Int>,
    private val minDigits: Int,
    private val maxDigits: Int?
) : Formatter {

    init {
        require(!(minDigits < 0)) { "The minimum number of digits ($minDigits) is negative" }
        require(!(minDigits > 9)) { "The minimum number of digits ($minDigits) exceeds the length of an Int" }
    }
}
