package app.events

/**
 * Parameters that go with an event.
 */
object EventParameters {
    /**
     * An event built with no parameters of its own carries none.
     */
    fun defaults(): List<Any?> = emptyList()
}
