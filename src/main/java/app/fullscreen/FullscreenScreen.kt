/*
 * Shows one chat image full screen under a navigation bar that carries the sender name, the date,
 * a back button and a share action. drawScreen gets a FullscreenViewModel from Koin, built with
 * the bookingId, and Screen hands its state to drawContent. Every user action goes back through
 * viewModel.onUserAction. drawImage keeps the measured container size in remembered state, which
 * it reads on the next composition to choose how the image is scaled.
 */
package app.fullscreen

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import app.ui.screen.Screen
import chat.message.Image
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import com.renletro.dreemhealth.R
import datetime.ZonedDateTimeValue
import kotlinx.datetime.TimeZone
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItem
import ui.core.composables.ScrollMode
import ext.formatMediumStyle
import ext.stripQuery
import java.io.File

@Composable
fun drawScreen(
    bookingId: Long,
    viewModel: FullscreenViewModel = koinViewModel(parameters = { parametersOf(bookingId) }),
) {
    Screen(viewModel) {
        drawContent(state = it, viewModel::onUserAction)
        val context = LocalContext.current
        val text = stringResource(R.string.download_started)
        // Keyed on isDownloading, the effect reruns only when that flag changes, so the toast
        // shows once each time the flag becomes true rather than on every recomposition.
        LaunchedEffect(it.isDownloading) {
            if (it.isDownloading) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

@Preview
@Composable
private fun drawContent(
    state: FullscreenViewState = FullscreenViewState(),
    onAction: (FullscreenUserAction) -> Unit = {},
) {
    Column(Modifier.fillMaxWidth()) {
        // Back sends Close and the share icon sends Share, both to the view model.
        NavigationBar(
            scrollMode = ScrollMode.Scroll,
            title = state.name,
            description = getDescription(state),
            onBackClick = { dispatchClose(onAction) },
            actions = {
                NavigationBarItem(
                    painter = painterResource(R.drawable.ic_share),
                    onClick = { onAction(FullscreenUserAction.Share) },
                )
            },
        )

        // With no image in the state, only the navigation bar is drawn.
        state.image?.let {
            drawImage(it)
        }
    }
}

@Composable
private fun drawImage(image: Image) {
    // The size starts at Zero, so on the first composition containerRatio is 0f/0, which is NaN.
    // The comparison below is then false and FillHeight is used until onSizeChanged stores the
    // real size.
    val size = remember { mutableStateOf(IntSize.Zero) }
    Box(Modifier.fillMaxWidth().onSizeChanged { updateImageSize(size, it) }, contentAlignment = Alignment.TopStart) {
        // Only the first thumbnail is shown, and first() throws if the list is empty.
        val thumbnail = image.thumbnails.first()
        // Local files are loaded by path, everything else by its URL string
        val model = when (thumbnail.url.protocol) {
            "file" -> File(thumbnail.url.toString().removePrefix("file:/"))
            else -> thumbnail.url.toString()
        }
        // For example, a 1080x1920 container gives 0.5625 and a 4000x3000 image gives about 1.33,
        // which is larger, so FillWidth is chosen.
        val containerRatio = readImageSize(size).width.toFloat() / readImageSize(size).height
        val imageRatio = thumbnail.size.width.toFloat() / thumbnail.size.height
        // The memory and disk caches both use the stripQuery() value as their key rather than the
        // request data.
        val request = ImageRequest.Builder(LocalContext.current)
            .memoryCacheKey(thumbnail.stripQuery())
            .diskCacheKey(thumbnail.stripQuery())
            .data(model)
            .build()
        // Fill along the side on which the image is relatively wider than the container
        val contentScale = if (imageRatio > containerRatio) ContentScale.FillWidth else ContentScale.FillHeight
        // A failed load shows nothing, while loading shows a spinner.
        SubcomposeAsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            loading = { CircularProgressIndicator() },
            error = { },
            contentScale = contentScale,
        )
    }
}

/**
 * Reading the state during composition subscribes drawImage to it, so each size update from
 * onSizeChanged recomposes the image.
 */
private fun readImageSize(size: MutableState<IntSize>) = size.value

private fun updateImageSize(size: MutableState<IntSize>, newSize: IntSize) {
    size.value = newSize
}

private fun dispatchClose(onAction: (FullscreenUserAction) -> Unit) {
    onAction(FullscreenUserAction.Close)
}

/**
 * Builds "name - date", using the fallback string when there is no sender. The date is createdAt
 * taken in the system default time zone.
 */
@Composable
private fun getDescription(state: FullscreenViewState) =
    "${state.sender?.name ?: stringResource(R.string.sender_fallback_name)} - ${
        ZonedDateTimeValue(state.createdAt, TimeZone.currentSystemDefault()).localDate.formatMediumStyle()
    }"
