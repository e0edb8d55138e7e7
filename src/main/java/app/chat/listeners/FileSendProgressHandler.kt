package app.chat.listeners

/**
 * A file send handler that also follows the upload's progress.
 */
interface FileSendProgressHandler : FileSendHandler
