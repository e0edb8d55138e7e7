/*
 * Titlecases a lowercase first character, so "abc" becomes "Abc"; empty strings are returned as
 * is.
 */
package app.text.extensions

fun String.capitalize() =
    if (isNotEmpty()) {
        this[0].run { (if (isLowerCase()) titlecase() else toString()) + substring(1) }
    }
    else { this }
