/*
 * Plain mutable fields with defaults. The holder can change a timeout, and later reads see the new
 * value.
 */
package app.auth2

/**
 * Timeouts of the chat client's waits, in seconds, and the bounds of the server time offset.
 */
class DataStore {
    /** How long a command waits for its acknowledgement. */
    var ackTimeout: Int = 10

    /** How long a session key refresh may take. */
    var sessionKeyTimeout: Int = 10

    /** How long the app may take to hand over a new session token. */
    var tokenTimeout: Int = 60

    /**
     * startTime and endTime both start at zero.
     */
    var startTime: Long = 0L

    var endTime: Long = 0L
}
