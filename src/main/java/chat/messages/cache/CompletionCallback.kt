package chat.messages.cache

/**
 * The completion handler under the name the chat repository uses: null on success, else the error.
 */
typealias CompletionCallback = app.chat.listeners.CompletionHandler
