/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package app.handler

/**
 * Called when the action it was registered for happens.
 */
fun interface ActionListener {
    fun onAction()
}
