/*
 * Supplies the loading and error slot content for Coil's subcompose async image, each centered in
 * a Box, plus a private composable that shows a PdfViewer with placeholder state.
 */
package app.fullscreen

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import app.theme.AppTheme
import kotlinx.datetime.Clock
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import ui.core.composables.LoadingIndicator as AppProgressIndicator

object FullscreenSingletons{
    /**
     * Shown for the whole loading state, so the progress indicator stays centered over the image
     * area.
     */
    val loadingLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(contentAlignment = Alignment.Center){
            AppProgressIndicator()
        }
    }
    /**
     * Shows the failure's throwable message, or the literal "Error" when that message is null, in
     * the theme's error color.
     */
    val errorLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        Box(contentAlignment = Alignment.Center){
            Text(
                text = it.result.throwable.message ?: "Error",
                color = AppTheme.statusColors.error,
                style = AppTheme.textStyles.body,
                textAlign = TextAlign.Center,
            )
        }
    }

    /**
     * Has no sender, document path or image, and stamps createdAt with the current instant each
     * time it composes.
     */
    private val pdfLambda: @Composable () -> Unit = {
        PdfViewer(FullscreenViewState(
            sender = null,
            createdAt = Clock.System.now(),
            name = "Document.pdf",
            documentPath = null,
            image = null,
            isDownloading = false,
        ))
    }
}
