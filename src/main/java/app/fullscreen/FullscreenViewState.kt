package app.fullscreen

import app.core.base.ViewState
import files.FilePath
import chat.message.Image
import messages.Sender
import time.Timestamp

/**
 * Stays null until a file download has finished.
 */
data class FullscreenViewState(
    val sender: Sender? = null,
    val createdAt: Timestamp = Timestamp.now(),
    val name: String = "",
    val image: Image? = null,
    val documentPath: FilePath? = null,
    val isDownloading: Boolean = false
) : ViewState
