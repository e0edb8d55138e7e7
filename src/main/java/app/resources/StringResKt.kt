/*
 * Wraps a bare resource id as a StringRes with no arguments.
 */
package app.resources

fun IntValue.toStringRes() = StringRes(this)
