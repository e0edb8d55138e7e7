package app.format

import org.junit.Test

class FormatterTest {
    @Test(expected = IllegalArgumentException::class)
    fun moreThanNineMinimumDigitsIsRejected() {
        PaddedNumberFormatter({ 0 }, 10, null)
    }

    @Test(expected = IllegalArgumentException::class)
    fun negativeMinimumDigitsIsRejected() {
        NumberFormatter({ 0 }, -1)
    }
}
