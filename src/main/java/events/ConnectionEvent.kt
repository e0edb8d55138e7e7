package events

/**
 * An event published when the connection state machine moves to a new state.
 */
interface ConnectionEvent : AuthEvent
