/*
 * Declares a closed set of action values; because the class is sealed, a `when` over Action can
 * cover every case without an else branch.
 */
package app.chat.action

import app.storage2.FilePath
import app.common.Uri2
import chat.message.Message

sealed class Action {
    data object Retry: Action()
    data object MarkAsRead: Action()
    data object LoadPrevious: Action()

    /**
     * Data classes compare by field values, so two SendMessage actions with identical text are
     * equal.
     */
    data class SendMessage(val message: String): Action()
    data class SendFile(val filePath: FilePath, val name: String, val mimeType: String): Action()
    data object ShowDocuments: Action()
    data class OnClickItem(val item: Message): Action()
    data class OnClickUrl(val url: Uri2): Action()
}
