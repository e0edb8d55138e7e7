package handler

/**
 * Handed to the app when the chat session needs a new access token; the app answers through it.
 */
interface SessionTokenRequester
