/*
 * Formatter that wraps another Formatter with a String-to-String function and a Boolean flag.
 */
package app.format

class SignedFormatter(private val formatter: Formatter, private val allSubFormatsNegative: Function1<String, String>, private val negated: Boolean) : Formatter
