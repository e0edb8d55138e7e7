package app.command

/**
 * Anything that travels between the socket, the session and the listeners: received and sent
 * commands, and the connection events.
 */
interface Command
