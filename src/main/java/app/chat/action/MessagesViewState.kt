/*
 * Immutable chat screen state: loading flag, error, message list and read status, starting as
 * loading.
 */
package app.chat.action

import app.core.base.ViewState
import errors.ConfirmError
import chat.message.Message
import chat.message.ReadStatus

data class MessagesViewState(
    val isLoading: Boolean = true,
    val error: ConfirmError? = null,
    val items: List<Message>? = null,
    val readStatus: ReadStatus? = null,
    ) : ViewState
