/*
 * A class, unlike the background event, because each instance records isActive, which toString
 * prints.
 */
package events

/**
 * The app came to the foreground; isActive tells whether the connection was wanted at that time.
 */
class EnterForegroundEvent(val isActive: Boolean) : AuthEvent {
    override fun toString(): String = "EnterForegroundEvent(isActive=$isActive)"
}
