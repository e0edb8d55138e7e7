/*
 * Holds a resource id with its format arguments, given as list or varargs.
 */
package app.resources

data class StringRes(val resId: IntValue, val args: List<Any?>) {
    constructor(resId: IntValue, vararg args: Any?) : this(resId, args.toList())
}
