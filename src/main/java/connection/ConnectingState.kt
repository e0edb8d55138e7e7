/*
 * Has a single method, so a lambda can supply the header string.
 */
package connection

/**
 * Supplies the User-Agent header of the clinic clients when no app Environment is given.
 */
fun interface ConnectingState {
    fun build(): String
}
