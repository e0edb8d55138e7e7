/*
 * Drives a chat screen. On creation it loads the conversation's messages and checks the user's
 * settings, then turns user actions into repository calls, navigation and analytics events.
 * startLoading first initializes the repository from the session summary if needed, then loads
 * messages and keeps collecting the message and read-status flows into MessagesViewState. Any
 * failure on that path stops it and stores a ConfirmError with isLoading off. onAction routes each
 * action to a private handler that launches its repository work in scope, and the repository is
 * released when the view model is cleared.
 */
package app.chat.action

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.storage2.FilePath
import kotlinx.coroutines.MainScope
import app.core.ApiResult
import app.data.source.ForceRefreshSource
import app.data.source.SummaryHandler
import app.model.Settings
import app.telemetry.AnalyticsTracker
import app.tutorial.Route
import app.task.fetch as awaitResult
import app.navigation.Route.BrowserRoute
import chat.message.Message
import chat.messages.cache.ConversationRepository
import com.renletro.core.log.Log
import home.SettingsSection
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class MessagesViewModel : BaseViewModel<MessagesViewState, Action, UiEvent>(MessagesViewState()) {

    private val repository: ConversationRepository by inject()
    private val session: SummaryHandler by inject()
    /**
     * Used only by subscribeActions, to fetch Settings without forcing a refresh.
     */
    private val dispatcher: ForceRefreshSource by inject()
    private val analytics: AnalyticsTracker by inject()

    init {
        startLoading()
        subscribeActions()
    }

    private fun startLoading() {
        // markLoading also sets items to null, so a retry drops the old messages until the flow
        // emits again.
        updateState { markLoading(it) }
        scope.launch {
            // The conversation has to be set up before its messages can be loaded
            if (!repository.isInitialized().value) {
                val summaryResult = session.awaitResult()
                if (summaryResult.isFailure) {
                    updateState { it.copy(isLoading = false, error = summaryResult.error!!.toConfirmError()) }
                    return@launch
                }
                // A non-failure result is expected to carry data; the !! throws otherwise.
                val summary = summaryResult.data!!
                val conversation = repository.initialize(
                    summary.userId.toString(),
                    summary.id
                )
                if (conversation.isFailure) {
                    updateState { it.copy(isLoading = false,error = conversation.error!!.toConfirmError()) }
                    return@launch
                }
            }
            // Runs on both paths, whether or not initialization was needed first.
            val messages = repository.loadMessages()
            if (messages.isFailure) {
                updateState { it.copy(isLoading = false, error = messages.error!!.toConfirmError())  }
                return@launch
            }
            // isLoading stays true until this flow's first emission; each emission replaces items
            // with the whole new list.
            repository.messages()
                .onEach { items ->
                    updateState { it.copy(isLoading = false, items = items) }
                }.launchIn(scope)
            // Read-status updates leave isLoading and items untouched.
            repository.readStatus()
                .onEach { readStatus ->
                    updateState { it.copy(readStatus = readStatus) }
                }.launchIn(scope)
        }
    }

    private fun markLoading(state: MessagesViewState): MessagesViewState  = state.copy(isLoading = true, items = null)

    private fun refreshItems() {
        val state = state.value
        // items must be non-null here; markLoading sets them to null while a load is running.
        val items = state.items!!
        val first = items.firstOrNull()
        // If the first item is a Message.Loading, no loadPrevious is started. An empty list gives
        // null and does start one.
        if (first !is Message.Loading) {
            scope.launch {
                repository.loadPrevious()
            }
        }
    }

    private fun markAsRead() {
        analytics.trackEvent("mark-as-read")
        scope.launch {
            repository.markAsRead()
        }
    }

    private fun sendFile(filePath: FilePath, name: String, mimeType: String) {
        // Only the mime type is tracked, not the file name.
        analytics.trackEvent("send-file", mapOf("mime-type" to mimeType))
        scope.launch {
            val result = repository.sendFile(
                filePath = filePath,
                fileName = name,
                mimeType = mimeType
            )
            // A failure is logged and sent once as an ErrorEvent effect. It is not stored in
            // state, so the error field is untouched.
            result.error?.let { error ->
                Log.e(error)
                emitEffect(UiEvent.ErrorEvent(error.toConfirmError()))
            }
        }
    }

    private fun sendMessage(message: String) {
        analytics.trackEvent("send-message")
        scope.launch {
            // The result of sendMessage is not checked.
            repository.sendMessage(message)
        }
    }

    private fun subscribeActions() {
        dispatcher.execute(
            params = ForceRefreshSource.Params(forceRefresh = false),
            context = scope.coroutineContext,
            callback = ::checkResult
        )
    }

    private fun checkResult(result: ApiResult<Settings>) {
        // Null data, as from a failed result, counts as not seen, so DocumentsRoute is opened.
        val showDocuments = result.data?.tutorial?.hasSeenDocuments ?: false
        if (!showDocuments) {
            navigate(Route.DocumentsRoute)
        }
    }

    private fun postEvent(message: Message) {
        // Only the four file and image message kinds open an AttachmentPreview for their
        // messageId; clicks on all other kinds do nothing.
        when (message) {
            is Message.ReceivedFileMessage,
            is Message.SentFileMessage,
            is Message.ReceivedImageMessage,
            is Message.SentImageMessage -> {
                navigate(
                    SettingsSection.AttachmentPreview(message.messageId)
                )
            }
            else -> {}
        }
    }

    public override fun onAction(action: Action) {
        when (action) {
            is Action.OnClickItem -> postEvent(action.item)
            is Action.SendFile -> sendFile(action.filePath, action.name, action.mimeType)
            is Action.SendMessage -> sendMessage(action.message)
            is Action.OnClickUrl -> navigate(BrowserRoute(action.url))
            Action.LoadPrevious -> refreshItems()
            Action.MarkAsRead -> markAsRead()
            // Retry reruns the whole load, including initialization if the repository still is not
            // initialized.
            Action.Retry -> startLoading()
            Action.ShowDocuments -> {
                analytics.trackEvent("show-documents")
                navigate(SettingsSection.Documents)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // release is launched in a new MainScope rather than in scope.
        MainScope().launch {
            repository.release()
        }
    }
}
