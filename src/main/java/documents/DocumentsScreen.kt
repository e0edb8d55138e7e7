/*
 * Renders a two-page screen of chat attachments: a PDF list and an image grid. A segmented control
 * and a horizontal pager keep each other in step to switch between them. DocumentsScreen gets
 * state from the view model through BaseScreen and gives DocumentsContent a callback that forwards
 * each DocumentsUserAction to viewModel.onUserAction. Both lists receive mixed Message items,
 * render only the subtypes they handle (date headers, loading rows and files or images), and ask
 * for the next page once their last item is composed. Tapping a PDF row launches a system chooser,
 * and the download flag in state drives a toast.
 */
package documents

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import app.ui.screen.Screen as BaseScreen
import ui.core.composables.Button as AppIconButton
import ui.core.composables.IconButtonColors as AppIconButtonColors
import ui.core.composables.NavigationBar
import ui.core.composables.LoadingIndicator
import ui.core.composables.SegmentedControl
import ui.core.composables.ScrollMode
import ui.core.composables.VerticalSpacer
import datetime.ZonedDateTimeValue as UserDateTime
import com.renletro.dreemhealth.R as DesignR
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toLocalDateTime
import chat.message.Message
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R as StringsR
import app.theme.AppTheme
import ext.clickable as clickableWithIndication
import ext.formatShortTime
import ext.stripQuery

/**
 * The view model defaults to one supplied by Koin. BaseScreen passes the current state into the
 * trailing lambda, which draws the content and runs the toast effect.
 */
@Composable
fun DocumentsScreen(
    viewModel: DocumentsViewModel = koinViewModel()
) {
    BaseScreen(viewModel) { state ->
        // 1. Call the UI with the data and a bridge to the VM
        DocumentsContent(
            state = state,
            onAction = viewModel::onUserAction
        )

        val context = LocalContext.current
        // The string is resolved here during composition because stringResource is a composable
        // call and cannot run inside the LaunchedEffect coroutine.
        val message = stringResource(StringsR.string.documents_downloading)

        // 2. Handle side effects like Toasts
        LaunchedEffect(state.isDownloading) {
            // The effect restarts whenever isDownloading changes. The toast therefore shows once
            // per switch to true, including when the screen first composes with it true, and
            // nothing happens when it drops back to false.
            if (state.isDownloading) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * The defaults, an empty DocumentsViewState and a no-op callback, let this be composed without a
 * view model. All user intent leaves through onAction.
 */
@Composable
fun DocumentsContent(
    state: DocumentsViewState = DocumentsViewState(),
    onAction: (DocumentsUserAction) -> Unit = {}
) {
    // This scope is tied to the composition and is needed because animateScrollToPage is a suspend
    // function while the tab click handler is not.
    val scope = rememberCoroutineScope()

    // --- Pager state ---
    val pagerState = rememberPagerState(pageCount = { 2 })

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // ================= DOCUMENT HEADER =================
        NavigationBar(
            scrollMode = ScrollMode.Scroll,
            title = stringResource(StringsR.string.documents_title),
            onBackClick = { onAction(DocumentsUserAction.OnBackClick) }
        )

        // While loading, the two weighted spacers split the leftover height equally, so the
        // indicator sits vertically centred below the navigation bar. The tabs and pager are not
        // composed at all in this state.
        if (state.isLoading) {
            Spacer(modifier = Modifier.weight(1f))
            LoadingIndicator()
            Spacer(modifier = Modifier.weight(1f))
        } else {
            VerticalSpacer(12.dp)

            // The tab order must match the pager's page indices: index 0 is PDFs and index 1 is
            // images, matching the when branch inside the pager.
            val tabs = listOf(
                stringResource(StringsR.string.documents_tab_pdfs),
                stringResource(StringsR.string.documents_tab_images)
            )

            // indexSelected follows pagerState.currentPage, so a swipe also moves the highlighted
            // tab, while a tab tap animates the pager. No separate selected-tab state is kept.
            SegmentedControl(
                items = tabs,
                indexSelected = pagerState.currentPage,
                modifier = Modifier.padding(horizontal = AppTheme.dimens.screenHorizontalPadding),
                // tab click -> pager
                onItemSelected = { page ->
                    scope.launch { pagerState.animateScrollToPage(page) }
                }
            )

            // --- Horizontal Pager ---
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.padding(vertical = 20.dp)
            ) { page ->
                when (page) {
                    // Page 0 is the PDF list. Every other index, which with pageCount 2 can only
                    // be 1, shows the image grid. Each list gets its own load-more action.
                    0 -> PdfList(
                        state.pdfItems,
                        { onAction(DocumentsUserAction.LoadMorePdfs) },
                        { onAction(DocumentsUserAction.OnPdfClick(it)) }
                    )
                    else -> ImageList(
                        state.imageItems,
                        { onAction(DocumentsUserAction.LoadMoreImages) },
                        { onAction(DocumentsUserAction.OnImageClick(it)) }
                    )
                }
            }
        }
    }
}

/**
 * Shows an empty-state illustration when there are no items, otherwise a three-column grid that
 * asks for more items when its end is composed.
 */
@Composable
fun ImageList(
    items: List<Message>,
    onAction: () -> Unit,
    onClick: (Message) -> Unit,
) {
    // Emptiness is checked on the raw list. A list holding only a loading or date entry therefore
    // shows the grid rather than the empty state.
    if (items.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(DesignR.drawable.ic_images_empty),
                contentDescription = null
            )
            VerticalSpacer(16.dp)
            Text(
                text = stringResource(StringsR.string.documents_images_empty_title),
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.titleMedium
            )
            VerticalSpacer(4.dp)
            Text(
                text = stringResource(StringsR.string.documents_images_empty_subtitle),
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyMedium
            )
            // The trailing 100dp spacer shifts the centred group above the vertical middle of the
            // page.
            VerticalSpacer(100.dp)
        }
    } else {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = AppTheme.dimens.screenHorizontalPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
        ) {
            // Keys come from messageId, which must be unique within the list because lazy layouts
            // reject duplicate keys. contentType by subclass name limits composition reuse to
            // entries of the same Message type. With three columns, [date, image, image, image,
            // image] lays out as a full-width header, then a row of three images, then a row with
            // one.
            itemsIndexed(
                items = items,
                key = { _, item -> item.messageId },
                // Images share a row, every other entry spans the whole row
                span = { _, item -> if (item is Message.ImageMessage) GridItemSpan(1) else GridItemSpan(3) },
                contentType = { _, item -> item::class.simpleName }
            ) { index, item ->
                when (item) {
                    is Message.Loading -> LoadingIndicator(modifier = Modifier.height(30.dp))
                    is Message.PendingMessage -> DateItem(item)
                    is Message.ImageMessage -> ImageItem(
                        item = item,
                        onClick = {
                            onClick(item)
                        }
                    )
                    else -> {

                    }
                }
                // SideEffect runs after every successful composition of the last item. Scrolling
                // it into view or recomposing it therefore calls onAction, which here sends
                // LoadMoreImages.
                if (index == items.lastIndex) {
                    SideEffect { onAction() }
                }
            }
        }
    }
}

/**
 * Builds a Coil request from the first thumbnail. first() throws if the thumbnail list is empty.
 */
@Composable
fun ImageItem(
    item: Message.ImageMessage,
    onClick: () -> Unit
) {
    val context = LocalContext.current

    val image = item.image.thumbnails.first()
    // The memory and disk caches use the same key, image.stripQuery(), so both caches identify the
    // thumbnail the same way whichever data branch runs below.
    val builder = ImageRequest.Builder(context)
        .memoryCacheKey(image.stripQuery())
        .diskCacheKey(image.stripQuery())
    // data() mutates the builder in place, so the request built afterwards carries whichever
    // branch ran. For file URLs the leading "file:/" text is removed; any other scheme is passed
    // as the full URL string.
    if (image.url.protocol == "file") {
        builder.data(image.url.toString().removePrefix("file:/"))
    } else {
        builder.data(image.url.toString())
    }
    val request = builder.build()

    // LoadingIndicator shows until the request finishes. aspectRatio(1f) makes each cell a square
    // at the column width, Crop fills it, and the clip to 12dp corners is applied before the
    // ripple click area.
    SubcomposeAsyncImage(
        model = request,
        contentDescription = item.image.name,
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .clickableWithIndication(
                indication = ripple(),
                onClick = onClick
            ),
        loading = { LoadingIndicator() },
        contentScale = ContentScale.Crop
    )
}

/**
 * Follows the same empty-state and last-item paging pattern as ImageList, but in a single column
 * of PDF rows. The context is read up front because startActivity needs it inside the
 * non-composable download callback.
 */
@Composable
fun PdfList(
    items: List<Message>,
    onAction: () -> Unit,
    onClick: (Message.FileMessage) -> Unit,
) {
    val context = LocalContext.current
    if (items.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(DesignR.drawable.ic_pdfs_empty),
                contentDescription = null
            )
            VerticalSpacer(16.dp)
            Text(
                text = stringResource(StringsR.string.documents_pdfs_empty_title),
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.titleMedium
            )
            VerticalSpacer(4.dp)
            Text(
                text = stringResource(StringsR.string.documents_pdfs_empty_subtitle),
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyMedium
            )
            VerticalSpacer(100.dp)
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = AppTheme.dimens.screenHorizontalPadding),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            itemsIndexed(
                items = items,
                key = { _, item ->  item.messageId },
                contentType = { _, item -> item::class.simpleName }
            ) { index, item ->
                when (item) {
                    is Message.PendingMessage -> {
                        DateItem(item)
                    }
                    is Message.Loading -> {
                        // fillParentMaxWidth sizes the indicator to the LazyColumn's width rather
                        // than to the item's own content.
                        LoadingIndicator(
                            modifier = Modifier
                                .height(30.dp)
                                .fillParentMaxWidth()
                        )
                    }
                    is Message.FileMessage -> {
                        // onClick forwards OnPdfClick to the view model. onDownload opens an
                        // ACTION_VIEW intent with MIME type application/pdf, wrapped in a chooser
                        // titled PDF, so the user picks the viewer app each time.
                        PdfItem(
                            item = item,
                            onClick = { onClick(item) },
                            onDownload = {
                                context.startActivity(Intent.createChooser(
                                    Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.fileUrl.toString()), "application/pdf"),
                                    "PDF"
                                ))
                            }
                        )
                    }
                    else -> {
                    }
                }
                // This uses the same trigger as the image grid: composing the last entry sends
                // LoadMorePdfs.
                if (index == items.lastIndex) {
                    SideEffect { onAction() }
                }
            }
        }
    }
}

/**
 * Renders a month header. createdAt is converted to a local date in the system time zone and
 * formatted as an abbreviated month followed by a four-digit year. It is then upper-cased with
 * Locale.ROOT so the casing rules do not depend on the device locale.
 */
@Composable
fun DateItem(item: Message.PendingMessage) {
    // The formatter is created on each composition. ofPattern without a locale uses the default
    // format locale, so month names follow the device language.
    val datetimeFormatter = DateTimeFormatter.ofPattern("MMM yyyy")
    Text(
        text = item.createdAt
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
            .toJavaLocalDate()
            .format(datetimeFormatter)
            .uppercase(Locale.ROOT),
        color = AppTheme.colors.textTertiary,
        style = AppTheme.typography.labelMedium
    )
}

/**
 * A fixed 58dp card holding an icon, the name cut to one line with an ellipsis, and the creation
 * time. The row and the trailing icon button are separate click targets.
 */
@Composable
fun PdfItem(
    item: Message.FileMessage,
    onClick: () -> Unit,
    onDownload: () -> Unit
) {
    // Modifier order matters here. background comes before padding, so it fills the whole row,
    // while clickable comes after padding, so the touch and ripple area covers only the content
    // inside the 12dp by 8dp inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .background(AppTheme.colors.cardBackground, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickableWithIndication(
                indication = ripple(),
                onClick = onDownload
            ),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(DesignR.drawable.ic_pdf),
            contentDescription = null
        )
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = item.name,
                color = AppTheme.colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.titleSmall
            )
            // Only the time of day is shown, after UserDateTime converts the createdAt instant to
            // the system time zone.
            Text(
                text = UserDateTime(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
                color = AppTheme.colors.textTertiary,
                style = AppTheme.typography.bodySmall
            )
        }
        // Taps on the button go to the button rather than the row. Its onClick is the callback
        // that PdfList maps to OnPdfClick.
        AppIconButton(
            painter = painterResource(DesignR.drawable.ic_download),
            colors = AppIconButtonColors(
                containerColor = Color.Transparent,
                contentColor = AppTheme.colors.textSecondary
            ),
            onClick = onClick
        )
    }
}
