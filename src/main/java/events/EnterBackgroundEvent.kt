/*
 * A singleton because it carries no data; toString prints its name.
 */
package events

/**
 * The app went to the background.
 */
object EnterBackgroundEvent : AuthEvent {
    override fun toString(): String = "EnterBackgroundEvent"
}
