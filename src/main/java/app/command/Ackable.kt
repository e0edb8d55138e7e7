/*
 * Extends Request, so implementations also supply a payload besides the ack id.
 */
package app.command

/**
 * Adds an ack id to Request; a running call can be cancelled by it.
 */
interface Ackable : Request {
    fun getAckId(): String
}
