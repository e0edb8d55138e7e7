/*
 * Shows one message's file or image attachment full screen. At construction it looks up the
 * message by conversationId and copies its sender, time, name and image into the view state. For
 * file messages it also keeps the download URL, downloads the file into a per-conversation folder
 * and records the local path. Share downloads the file if needed, then navigates to the share
 * route. A mutex serializes downloads, and a download is skipped when the target already exists.
 */
package app.fullscreen

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import com.renletro.core.network.createHttpClient
import app.storage2.FilePath
import app.storage2.PathRoots
import app.storage2.ensureExists
import app.storage2.resolve as child
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.common.Uri2 as Uri
import chat.message.Message
import app.navigation.Route
import org.koin.core.component.inject
import chat.messages.cache.ConversationRepository
import app.storage.FileSink

class FullscreenViewModel(private val conversationId: Long) :
    BaseViewModel<FullscreenViewState, FullscreenAction, UiEvent>(FullscreenViewState()) {
    private val repository: ConversationRepository by inject()

    /**
     * Assigned only by the two file-message helpers; it stays null for image messages, which is
     * what skips the automatic download in init.
     */
    private var file: Uri? = null
    /**
     * Keeps the existence check and the write in one critical section, so the init download and a
     * Share download cannot write the same file at once.
     */
    private val downloadMutex = Mutex()
    /**
     * Recomputed on every read from the current state name, so it names the intended file only
     * after init has set name.
     */
    private val fileNamePath: FilePath
        get() = conversationPath.child(fileNameOf(state.value.name))
    /**
     * For conversationId 42 this resolves to filesDir/conversations/42.
     */
    private val conversationPath: FilePath =
        PathRoots.filesDir().child("conversations").child(conversationId.toString())

    init {
        // The message type picks the helper that fills the state; the file helpers also set file
        // as a side effect inside updateState.
        when (val message = repository.getMessage(conversationId)) {
            is Message.ReceivedFileMessage -> updateState {
                applyEntryState(message, this)
            }

            is Message.SentFileMessage -> updateState {
                applyAttachmentState(message, this)
            }

            is Message.ReceivedImageMessage -> updateState {
                applyStateUpdate(message, this)
            }

            is Message.SentImageMessage -> updateState {
                applyAttachmentState(message, this)
            }

            else -> navigate(Route.NavRoute())
        }
        // Relies on file having been assigned by one of the file-message branches above.
        if (file != null) {
            viewModelScope.launch {
                applySendFile(file!!)
                updateState {
                    copy(documentPath = fileNamePath)
                }
            }
        }
    }

    /**
     * Keeps only the last segment after '/' or '\\' and blanks "." and "..". For example,
     * "a/b/report.pdf" becomes "report.pdf", so the name cannot climb out of conversationPath.
     */
    private fun fileNameOf(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") "" else base
    }

    /**
     * documentPath is reset to null so the view shows no local file until init records one.
     */
    private fun applyEntryState(
        message: Message.ReceivedFileMessage,
        state: FullscreenViewState
    ): FullscreenViewState {
        file = message.fileUrl
        return state.copy(
            sender = message.sender,
            createdAt = message.createdAt,
            name = message.name,
            documentPath = null
        )
    }

    private fun applyAttachmentState(message: Message.SentFileMessage, state: FullscreenViewState): FullscreenViewState  {
        file = message.fileUrl
        return state.copy(
            createdAt = message.createdAt,
            name = message.name,
            documentPath = null
        )
    }

    /**
     * Image messages keep the Image object and take their name from it instead of from the
     * message.
     */
    private fun applyStateUpdate(
        message: Message.ReceivedImageMessage,
        state: FullscreenViewState
    ): FullscreenViewState  {
        return state.copy(
            sender = message.sender,
            createdAt = message.createdAt,
            name = message.image.name,
            image = message.image
        )
    }

    private fun applyAttachmentState(message: Message.SentImageMessage, state: FullscreenViewState): FullscreenViewState  {
        return state.copy(
            createdAt = message.createdAt,
            name = message.image.name,
            image = message.image
        )
    }

    // Downloads the file into the conversation folder unless it is already there.
    private suspend fun applySendFile(file: Uri) {
        return downloadMutex.withLock { withContext(Dispatchers.IO) {
            // Checked under the lock, so a second caller waits for the first download and then
            // returns here.
            if (fileNamePath.exists()) return@withContext
            // The folder must exist before FileSink opens the target path.
            conversationPath.ensureExists()
            updateState {
                copy(isDownloading = true)
            }
            // The outcome is read through isFailure and error rather than a try block.
            val result = execute {
                streamFile(file, fileNamePath)
            }
            updateState {
                copy(isDownloading = false)
            }
            if (result.isFailure) {
                sendEvent(UiEvent.ErrorEvent(result.error!!.confirmError))
                // Removes the partial file so the next existence check does not treat it as
                // complete.
                fileNamePath.delete()
            }
        }
        }
    }

    private suspend fun streamFile(file: Uri, path: FilePath) {
        val sink = FileSink(path)
        val readChannel: ByteReadChannel = createHttpClient("")
            .prepareGet(file.toString())
            .execute()
            .bodyAsChannel()
        // use closes the sink even if reading the channel throws.
        sink.use {
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // The loop copies 1024-byte chunks and stops when readAvailable returns zero or less.
            while (readChannel.readAvailable(buffer, 0, buffer.size)
                    .also { bytesRead = it } > 0
            ) {
                sink.write(buffer, 0, bytesRead)
            }
        }
    }

    override fun dispatch(action: FullscreenAction) {
        when (action) {
            FullscreenAction.Close -> navigate(Route.NavRoute())
            FullscreenAction.Share -> applySendFile()
        }
    }

    private fun applySendFile() {
        viewModelScope.launch {
            // Prefers the image's original URL when the state holds an image, and otherwise uses
            // the URL stored from a file message.
            applySendFile(state.value.image?.originalUrl ?: file!!)
            // If the download failed, its file was deleted, so no share happens.
            if (!fileNamePath.exists()) return@launch
            navigate(
                Route.ShareRoute(
                    filePath = fileNamePath,
                    mimeType = when {
                        // The MIME type depends only on whether an image is present.
                        state.value.image != null -> "image/jpg"
                        else -> "application/pdf"
                    }
                )
            )
        }
    }
}
