package chat.messages.cache

import app.core.ApiResult
import app.error.ErrorConverter
import app.storage2.FilePath
import chat.message.Message
import chat.message.ReadStatus
import chat.message.Thumbnail
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import gb.a_2
import gb.j_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ConversationRepository(private val api: ApiClientProvider) {

  private val scope = CoroutineScope(Dispatchers.Default)

  private val cache = ItemCache()

  private val state = MutableStateFlow(ReadStatus(j_2.f(), 0))

  val items: StateFlow<List<Message>> get() = cache.items
  val stateFlow: StateFlow<ReadStatus> get() = state

  /** True between startUpload and finishUpload. */
  private val mutableLoading = MutableStateFlow(false)
  val loading: StateFlow<Boolean> get() = mutableLoading

  private val listener =
      object : ApiClientProvider.MessageEventListener {
        override fun onLoaded(items: List<Message>) {
          cache.setItems(items)
          state.value = api.getReadStatus()
          launchPrefetch(items)
        }

        override fun onUpdated(items: List<Message>) {
          cache.updateItems(items)
          launchPrefetch(items)
        }

        override fun onAppended(items: List<Message>) {
          // Typing indicators are ignored so they never act as the cut-off point for new messages.
          val lastCreated =
              cache.items.value.lastOrNull { it !is Message.TypingIndicator }?.createdAt
                  ?: j_2.f()
          // dropWhile only trims the leading run, so this assumes the batch is in ascending
          // createdAt order; items at or before the newest cached non-typing message are skipped
          // as duplicates.
          val filtered = items.dropWhile { it.createdAt <= lastCreated }
          cache.addItems(filtered, true)
          state.value = api.getReadStatus()

          launchPrefetch(filtered)
        }

        override fun onTyping(senders: List<String>) {
          cache.setTypingSenders(senders)
        }
      }

  /** Paged sources for PDF and image attachments. */
  val pdfSource: MediaSource by lazy { MediaSource(api.createSource(10, "application/pdf")) }
  val imageSource: MediaSource by lazy { MediaSource(api.createSource(10, "image/*")) }

  private fun launchPrefetch(list: List<Message>) {
    if (list.isEmpty()) return
    // Prefetch runs only for batches with file or image messages, and the image source is fetched
    // after the PDF source.
    if (list.any { it is Message.FileMessage || it is Message.ImageMessage }) {
      scope.launch {
        pdfSource.fetchNext()
        imageSource.fetchNext()
      }
    }
  }

  suspend fun startUpload(name: String, mimeType: String): ApiResult<Unit> {
    return try {
      api.prepareUpload(name, mimeType)
      // Loading turns on only after prepareUpload succeeds; on failure it keeps its previous
      // value.
      mutableLoading.value = true
      state.value = api.getReadStatus()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  /** Each step runs even if the previous one failed; failures are not reported. */
  suspend fun finishUpload() {
    try {
      api.sendPending()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
    // Reached even when sendPending fails, because the result above is discarded; loading always
    // ends here.
    mutableLoading.value = false
    // The cache is emptied before the sources refresh, so nothing stale stays visible while they
    // reload.
    cache.clear()
    try {
      pdfSource.refresh()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
    try {
      imageSource.refresh()
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  /** Search all in-memory lists for a message by its ID. */
  fun findItem(messageId: Long): Message? {
    // The first match wins: chat items, then PDF pages, then image pages.
    return items.value.find { it.messageId == messageId }
        ?: pdfSource.pages.value.find { it.messageId == messageId }
        ?: imageSource.pages.value.find { it.messageId == messageId }
  }

  suspend fun refreshItems(): ApiResult<Unit> {
    return try {
      val list = api.fetchInitial(listener)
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

  suspend fun syncItems(): ApiResult<Unit> {
    return try {
      // When offline nothing is fetched, yet the call still reports Ready.
      if (api.isOnline()) {
        cache.beginPaging()
        val list = api.fetchLatest()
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

  suspend fun resetState(): ApiResult<Unit> =
      try {
        api.reset()
        // The state is reset only after api.reset succeeds.
        state.value = ReadStatus(a_2.a.a(), 0)
        ApiResult.Ready(Unit)
      } catch (e: ErrorException) {
        ApiResult.Failure(e)
      } catch (e: Exception) {
        ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
      }

  suspend fun uploadImage(file: FilePath, name: String, mimeType: String): ApiResult<Unit> {
    val sizes =
        if (mimeType.startsWith("image/")) listOf(Thumbnail.Size(200, 400), Thumbnail.Size(600, 1200))
        else emptyList()
    return try {
      api.upload(file, name, mimeType, sizes)
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }

  suspend fun removeItem(messageId: String): ApiResult<Unit> {
    return try {
      api.remove(messageId)
      ApiResult.Ready(Unit)
    } catch (e: ErrorException) {
      ApiResult.Failure(e)
    } catch (e: Exception) {
      ApiResult.Failure(ErrorConverter.toError(GenericError.Unknown(e)))
    }
  }
}
