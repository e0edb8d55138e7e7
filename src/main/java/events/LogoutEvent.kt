package events

/**
 * An event that ends the user's session.
 */
interface LogoutEvent : ConnectionEvent
