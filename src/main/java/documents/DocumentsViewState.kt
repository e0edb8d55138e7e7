/*
 * Immutable screen state: loading until the first load finishes, with empty lists by default.
 */
package documents

import app.core.base.ViewState
import chat.message.Message

data class DocumentsViewState(
    val isLoading: Boolean = true,
    val isDownloading: Boolean = false,
    val pdfItems: List<Message> = emptyList(),
    val imageItems: List<Message> = emptyList()
) : ViewState
