/*
 * Drives a screen that lists PDF and image messages from a conversation repository and downloads
 * file attachments. On creation it navigates away if the repository is not initialized; otherwise
 * it loads both lists and copies their item flows into view state. Paging actions ask the matching
 * list for another page when it has more. A download streams the file over HTTP into a per-message
 * folder, sets isDownloading around the transfer, and then either navigates to a share route or
 * sends an error event.
 */
package documents

import app.common.Uri2
import app.core.ApiResult
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import errors.toException as toErrorException
import app.navigation.Route
import app.storage2.FilePath
import app.storage.FileSink
import app.storage2.PathRoots
import app.storage2.ensureExists
import app.storage2.resolve as createPathAs
import chat.message.Message
import chat.messages.cache.ConversationRepository
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import com.renletro.core.network.createHttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import home.SettingsSection
import org.koin.core.component.inject

class DocumentsViewModel : BaseViewModel<DocumentsViewState, DocumentsAction, UiEvent>(DocumentsViewState()) {

    private val store: ConversationRepository by inject()

    init {
        loadInitialState()
    }

    private fun loadInitialState() {
        // If the repository is not initialized, nothing is loaded and isLoading stays true.
        if (!store.isInitialized().value) {
            navigate(Route.NavRoute())
        } else {
            viewModelScope().launch {
                store.pdfDocuments().load()
                store.imageDocuments().load()
                // The collectors start only after both initial loads finish, and each emission
                // replaces the whole list in state.
                store.pdfDocuments().items().onEach {
                    updateState { state -> state.copy(pdfItems = it) }
                }.launchIn(viewModelScope())
                store.imageDocuments().items().onEach {
                    updateState { state -> state.copy(imageItems = it) }
                }.launchIn(viewModelScope())
                // isLoading is cleared once the collectors are launched, not when they first emit.
                updateState { state -> state.copy(isLoading = false) }
            }
        }
    }

    // region UI Actions
    override fun handleAction(action: DocumentsAction) {
        when (action) {
            DocumentsAction.Close -> navigate(Route.NavRoute())
            DocumentsAction.ObserveImages -> this.observeImageItems()
            DocumentsAction.ObservePdfs -> this.observePdfItems()
            is DocumentsAction.Download -> this.launchDownload(action.message)
            is DocumentsAction.Open -> navigate(SettingsSection.AttachmentPreview(action.item.messageId))
        }
    }

    // endregion

    // region Helpers
    private fun observePdfItems() {
        if (store.pdfDocuments().hasMore()) {
            // A trailing Message.Loading item means a page request is already running, so repeated
            // actions do not start overlapping loadMore calls.
            val isLoading = store.pdfDocuments().items().value.lastOrNull() is Message.Loading
            if (!isLoading) {
                viewModelScope().launch {
                    store.pdfDocuments().loadMore()
                }
            }
        }
    }

    private fun observeImageItems() {
        if (store.imageDocuments().hasMore()) {
            // Same guard as for PDFs: a trailing Loading item blocks another loadMore.
            val isLoading = store.imageDocuments().items().value.lastOrNull() is Message.Loading
            if (!isLoading) {
                viewModelScope().launch {
                    store.imageDocuments().loadMore()
                }
            }
        }
    }

    private fun launchDownload(
        message: Message.FileMessage
    ) {
        // Disk and network work run on the IO dispatcher; files go under
        // conversations/<messageId> in the app files directory, the folder the attachment viewer uses.
        viewModelScope().launch(Dispatchers.IO) {
            val conversationDir = PathRoots.filesDir()
                .createPathAs("conversations")
                .createPathAs(message.messageId.toString())
            val fileName = fileNameOf(message.name)
            if (fileName == null) {
                val messageError = GenericError.Unknown(
                    IllegalArgumentException("Invalid file name")
                ).toErrorException().confirmError
                sendEvent(UiEvent.ErrorEvent(messageError))
                return@launch
            }
            val filePath = conversationDir.createPathAs(fileName)
            // A file already on disk is shared without downloading again; the share route is
            // always given the type application/pdf.
            if (filePath.exists()) {
                navigate(Route.ShareRoute(filePath, "application/pdf"))
            } else {
                conversationDir.ensureExists()
                updateState { it.copy(isDownloading = true) }
                // An ErrorException is kept as is, and any other exception is wrapped through
                // GenericError.Unknown, so the result always carries an ErrorException.
                val result = try {
                    saveFile(message.fileUrl, filePath)
                    ApiResult.Ready(Unit)
                } catch (rx: ErrorException) {
                    ApiResult.Failure(rx)
                } catch (rx: Exception) {
                    ApiResult.Failure(GenericError.Unknown(rx).toErrorException())
                }
                updateState { it.copy(isDownloading = false) }
                // region download success logic
                if (result.isFailure) {
                    val messageError = result.error!!.confirmError
                    sendEvent(UiEvent.ErrorEvent(messageError))
                    // The partial file is removed so that a later attempt does not take it as
                    // complete through the exists() check.
                    filePath.delete()
                } else {
                    navigate(Route.ShareRoute(filePath, "application/pdf"))
                }
            }
        }
    }

    private fun fileNameOf(name: String): String? {
        // Both separators are stripped, so "a/b\\c.pdf" gives "c.pdf", while "dir/" gives an empty
        // name and returns null; "." and ".." are rejected, so the result stays inside
        // conversationDir.
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return base.takeIf { it.isNotBlank() && it != "." && it != ".." }
    }

    private suspend fun saveFile(uri: Uri2, filePath: FilePath) {
        val sink = FileSink(filePath)
        val client = createHttpClient("")
        val response = client.prepareGet(uri.toString()).execute()
        val channel = response.bodyAsChannel()
        // The loop copies 1024-byte chunks until readAvailable returns 0 or less, and use closes
        // the sink even when a read or write throws.
        sink.use { outputStream ->
            val bytes = ByteArray(1024)
            do {
                val len = channel.readAvailable(bytes, 0, bytes.size)
                if (len > 0) {
                    outputStream.write(bytes, 0, len)
                }
            } while (len > 0)
        }
    }
    // endregion
}
