/*
 * Models the documents screen's actions as one sealed set. Every case is also a
 * DocumentsUserAction, so the screen's names and the case names refer to the same values.
 */
package documents

import chat.message.Message

/**
 * What the documents browser does: close, load the next page of PDFs or images, download (and
 * then share) a PDF, or open an image in the attachment viewer.
 */
sealed interface DocumentsAction {
    data object Close : DocumentsUserAction

    data object ObservePdfs : DocumentsUserAction

    data object ObserveImages : DocumentsUserAction

    /**
     * Data classes compare by content, so two downloads of the same message are equal.
     */
    data class Download(val message: Message.FileMessage) : DocumentsUserAction

    data class Open(val item: Message) : DocumentsUserAction
}

/**
 * The actions under the names the screen sends them by; each maps to one [DocumentsAction].
 */
sealed interface DocumentsUserAction : DocumentsAction {
    companion object {
        /**
         * These are aliases, not new values: OnBackClick is the very Close object.
         */
        val OnBackClick: DocumentsUserAction = DocumentsAction.Close
        val LoadMorePdfs: DocumentsUserAction = DocumentsAction.ObservePdfs
        val LoadMoreImages: DocumentsUserAction = DocumentsAction.ObserveImages

        fun OnPdfClick(message: Message.FileMessage): DocumentsUserAction = DocumentsAction.Download(message)

        fun OnImageClick(item: Message): DocumentsUserAction = DocumentsAction.Open(item)
    }
}
