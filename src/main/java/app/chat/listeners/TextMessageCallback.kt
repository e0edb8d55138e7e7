package app.chat.listeners

/**
 * The send callback of a text message: the user message handler under the name the chat
 * repository uses.
 */
typealias TextMessageCallback = UserSendHandler
