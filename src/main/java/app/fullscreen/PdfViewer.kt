/*
 * Renders a downloaded PDF in Compose as a vertical list of page bitmaps. PdfViewer reads
 * documentPath from the view state, and produceState hands that path to renderPages. renderPages
 * opens the file read-only and draws every page into its own bitmap on the IO dispatcher. Until
 * that list exists, the screen shows a centered loading indicator.
 */
package app.fullscreen

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import app.storage2.FilePath
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.core.composables.LoadingIndicator

/**
 * Shows the pages of the downloaded document one below the other. Until the download has finished
 * (no documentPath yet) a loading indicator is shown instead.
 */
@Composable
fun PdfViewer(state: FullscreenViewState) {
    val path = state.documentPath
    // Passing path as a key makes produceState restart its producer whenever the path changes.
    val pages by produceState<List<Bitmap>?>(initialValue = null, path) {
        // A null path yields null, so the loading indicator stays up.
        value = path?.let { renderPages(it) }
    }
    // The value is copied into a local val so that the null check can smart-cast; a delegated
    // property cannot be smart-cast.
    val shown = pages
    if (shown == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LoadingIndicator()
        }
    } else {
        LazyColumn(Modifier.fillMaxSize()) {
            // FillWidth stretches each bitmap to the list width and keeps its aspect ratio.
            items(shown) { page ->
                Image(
                    bitmap = page.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
            }
        }
    }
}

// Each page is drawn at its own size in points on a white background, as PDF pages are opaque.
private suspend fun renderPages(path: FilePath): List<Bitmap> = withContext(Dispatchers.IO) {
    // use closes each page, the renderer and the descriptor. PdfRenderer allows only one open page
    // at a time, so each page is closed before the next one opens.
    ParcelFileDescriptor.open(File(path.path()), ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            (0 until renderer.pageCount).map { index ->
                renderer.openPage(index).use { page ->
                    Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also { bitmap ->
                        bitmap.eraseColor(AndroidColor.WHITE)
                        // With a null clip and a null transform, the whole page is drawn scaled to
                        // the bitmap, which here has the page's own size; a new bitmap starts
                        // fully transparent, so the erase above is what gives the white.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }
        }
    }
}
