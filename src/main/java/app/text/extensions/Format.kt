/*
 * Passes the receiver as the pattern to String.format, together with the given arguments.
 */
package app.text.extensions

fun String.format2(vararg args: Any?): String = String.format(this,  *args)
