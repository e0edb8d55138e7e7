package app.chat.listeners

/**
 * A file send handler that also gets the uploaded file's data.
 */
interface FileSendDataHandler : FileSendHandler
