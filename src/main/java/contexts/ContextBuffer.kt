/*
 * Pairs a session state with a private, initially empty mutable item list.
 */
package contexts

import app.session2.SessionState

internal class ContextBuffer(private val context: SessionState) {

    private val items = mutableListOf<Any>()

}
