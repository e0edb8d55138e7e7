/*
 * Holds the viewer's UI state. The view model replaces it through copy, starting from empty
 * defaults and a creation time of now.
 */
package app.fullscreen

import app.core.base.ViewState
import app.storage2.FilePath
import chat.message.Image
import chat.message.Sender
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant as Timestamp

data class FullscreenViewState(
    val sender: Sender? = null,
    val createdAt: Timestamp = Clock.System.now(),
    val name: String = "",
    val image: Image? = null,
    val documentPath: FilePath? = null,
    val isDownloading: Boolean = false
) : ViewState
