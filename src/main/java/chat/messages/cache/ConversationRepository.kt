package chat.messages.cache

import app.core.ApiResult
import errors.ErrorMapper as ErrorConverter
import app.storage2.FilePath
import chat.message.Message
import chat.message.ReadStatus
import chat.message.Thumbnail
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import chat.message.Sender
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ConversationRepository(private val api: MessageEventSource) {

  private val scope = CoroutineScope(Dispatchers.Default)

  private val cache = ItemCache()

  private val state = MutableStateFlow(ReadStatus(Instant.DISTANT_PAST, 0))

  fun messages(): StateFlow<List<Message>> = cache.items
  fun readStatus(): StateFlow<ReadStatus> = state

  /** True between initialize and release. */
  private val mutableLoading = MutableStateFlow(false)
  fun isInitialized(): StateFlow<Boolean> = mutableLoading

  private val listener =
      object : MessageEventSource.MessageEventListener {
        override fun onMessageAdded(items: List<Message>) {
          cache.setItems(items)
          state.value = api.getChannelSnapshot()
          launchPrefetch(items)
        }

        override fun onMessageUpdated(items: List<Message>) = onMessageAdded(items)

        override fun onMessagesDeleted(items: List<Message>) = cache.removeItems(items)

        override fun onMessagesUpdated(items: List<Message>) {
          cache.updateItems(items)
          launchPrefetch(items)
        }

        override fun onMessagesReceived(items: List<Message>) {
          // The cache skips the messages it already holds. A fill after a reconnection may hold
          // messages older than the newest one shown (a text sent again once connected is newer
          // than what the team posted meanwhile): they are new all the same.
          cache.addItems(items, true)
          state.value = api.getChannelSnapshot()

          launchPrefetch(items)
        }

        override fun onTypingStatusUpdated(senders: List<Sender>) {
          cache.setTypingSenders(senders)
        }
      }

  /** Paged sources for PDF and image attachments. */
  val pdfSource: MediaSource by lazy { MediaSource(api.createFileSource(10, "application/pdf")) }
  val imageSource: MediaSource by lazy { MediaSource(api.createFileSource(10, "image/*")) }
  fun pdfDocuments(): MediaSource = pdfSource
  fun imageDocuments(): MediaSource = imageSource

  private fun launchPrefetch(list: List<Message>) {
    if (list.isEmpty()) return
    // Prefetch runs only for batches with file or image messages, and the image source is fetched
    // after the PDF source.
    if (list.any { it is Message.FileMessage || it is Message.ImageMessage }) {
      scope.launch {
        pdfSource.loadMore()
        imageSource.loadMore()
      }
    }
  }

  suspend fun initialize(userId: String, channelUrl: String): ApiResult<Unit> {
    return try {
      api.setUp(userId, channelUrl)
      // Loading turns on only after setUp succeeds; on failure it keeps its previous
      // value.
      mutableLoading.value = true
      state.value = api.getChannelSnapshot()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  /** Each step runs even if the previous one failed; failures are not reported. */
  suspend fun release() {
    try {
      api.disconnect()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
    // Reached even when disconnect fails, because the result above is discarded; loading always
    // ends here.
    mutableLoading.value = false
    // The cache is emptied before the sources refresh, so nothing stale stays visible while they
    // reload.
    cache.clear()
    try {
      pdfSource.load()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
    try {
      imageSource.load()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  /** Search all in-memory lists for a message by its ID. */
  fun getMessage(messageId: Long): Message? {
    // The first match wins: chat items, then PDF pages, then image pages.
    return messages().value.find { it.messageId == messageId }
        ?: pdfSource.items().value.find { it.messageId == messageId }
        ?: imageSource.items().value.find { it.messageId == messageId }
  }

  suspend fun loadMessages(): ApiResult<Unit> {
    return try {
      val list = api.initMessageCollection(listener)
      // The old list is cleared only after the fetch succeeds, so a failed refresh keeps the
      // current items.
      cache.clear()
      cache.addItems(list, true)
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  suspend fun loadPrevious(): ApiResult<Unit> {
    return try {
      // With no older page nothing is fetched, yet the call still reports Ready.
      if (api.hasMoreMessages()) {
        cache.beginPaging()
        val list = api.refreshMessages()
        cache.endPaging()
        cache.addItems(list, false)
      }
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  suspend fun markAsRead(): ApiResult<Unit> =
      try {
        api.markAsRead()
        // The state is reset only after api.markAsRead succeeds.
        state.value = ReadStatus(Clock.System.now(), 0)
        ApiResult.Ready(Unit)
      } catch (e: ErrorException) {
        ApiResult.Failure(e)
      } catch (e: Exception) {
        ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
      }

  suspend fun sendFile(filePath: FilePath, fileName: String, mimeType: String): ApiResult<Unit> {
    val sizes =
        if (mimeType.startsWith("image/")) listOf(Thumbnail.Size(200, 400), Thumbnail.Size(600, 1200))
        else emptyList()
    return try {
      api.sendFile(filePath, fileName, mimeType, sizes)
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  suspend fun sendMessage(message: String): ApiResult<Unit> {
    return try {
      api.loadMessageSource(message)
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }
}
