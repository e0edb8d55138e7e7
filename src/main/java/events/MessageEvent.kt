package events

/**
 * An event that carries data for the listeners of the session.
 */
interface MessageEvent : AuthEvent
