/*
 * Renders each kind of chat conversation row as a composable: sent and received text, images and
 * documents, a typing indicator, system text, a date pill and a loading placeholder. Sent rows
 * align to the end inside a box of at most 85% width and end with a time and a check mark tinted
 * by delivery status. Received rows start with the sender's avatar, then the sender's name, the
 * content and a time below. Text bubbles go through BubbleText, which turns web addresses into
 * clickable links reported as Uri2. Images go through AsyncImage, which sizes a thumbnail before
 * loading it with Coil.
 */
package app.sharefile

import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.ripple
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.common.Uri2
import app.common.parseUri
import chat.message.Image
import chat.message.Message.PendingMessage as DateSeparator
import chat.message.Message.ReceivedFileMessage
import chat.message.Message.ReceivedImageMessage
import chat.message.Message.ReceivedTextMessage
import chat.message.Message.SentFileMessage
import chat.message.Message.SentImageMessage
import chat.message.Message.SentTextMessage
import chat.message.Message.TextMessage
import chat.message.Message.TypingIndicator
import chat.message.MessageStatus
import coil3.request.ImageRequest
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import datetime.ZonedDateTimeValue
import kotlinx.datetime.TimeZone
import app.theme.AppTheme
import ui.core.composables.Avatar
import ui.core.composables.LoadingPlaceholder
import ui.core.composables.VerticalSpacer
import ui.core.composables.ImagePlaceholder
import ext.stripQuery as cacheKey
import ext.clickable as clickableWithRipple
import ext.formatMediumStyle
import ext.formatShortTime
import kotlin.math.min

/**
 * Full-width, 20dp tall placeholder row that takes no message.
 */
@Composable
fun conversationItemLoading() = LoadingPlaceholder(
    modifier = Modifier.fillMaxWidth().height(20.dp)
)

/**
 * Sent text row: the bubble uses primary as background and surface as text colour. Links in the
 * text are reported through onLinkClick, which does nothing by default.
 */
@Composable
fun conversationItemUserMessage(
    item: SentTextMessage,
    onLinkClick: (Uri2) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.End,
    ) {
        // The bubble box takes at most 85% of the row and aligns its content to the end, so short
        // messages hug the end edge while long ones wrap before reaching the start edge.
        Box(
            modifier = Modifier.fillMaxWidth(0.85f),
            contentAlignment = Alignment.CenterEnd,
        ) {
            BubbleText(
                text = item.text,
                textColor = AppTheme.colors.surface,
                linkColor = AppTheme.colors.onPrimary,
                backgroundColor = AppTheme.colors.primary,
                onLinkClick = onLinkClick,
            )
        }
        // The time and delivery check sit below the bubble and are pushed to the end edge by the
        // column's End alignment.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // createdAt is converted to the device's current default time zone on each
            // composition, and only its time of day is shown, so the same message reads
            // differently if the device zone changes.
            Text(
                text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.caption,
            )
            // The tint compares enum ordinals. Any status declared after Pending turns the tick to
            // the success colour, while Pending itself, and anything declared before it, stays
            // secondary. Reordering MessageStatus therefore changes this result.
            androidx.compose.foundation.Image(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                colorFilter = ColorFilter.tint(
                    if (item.deliveryStatus.ordinal > MessageStatus.Pending.ordinal) {
                        AppTheme.statusColors.success
                    } else {
                        AppTheme.colors.textSecondary
                    }
                ),
            )
        }
    }
}

/**
 * Received text row: avatar on the start side, then a column of sender name, bubble and time. Its
 * colours are swapped relative to sent bubbles, with a surface background, onSurface text and
 * primary links.
 */
@Composable
fun conversationItemOtherMessage(
    item: ReceivedTextMessage,
    onLinkClick: (Uri2) -> Unit = {},
) = Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.Bottom,
) {
    // Because the row aligns children to the bottom, the 24dp bottom padding raises the avatar off
    // the time line, bringing it up beside the content above.
    Avatar(uri = item.sender.avatarUrl, modifier = Modifier.padding(bottom = 24.dp).size(32.dp))
    Column(
        modifier = Modifier.fillMaxWidth(0.85f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.sender.name,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        BubbleText(
            text = item.text,
            textColor = AppTheme.colors.onSurface,
            linkColor = AppTheme.colors.primary,
            backgroundColor = AppTheme.colors.surface,
            onLinkClick = onLinkClick,
        )
        Text(
            text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
    }
}

/**
 * Typing row: the same avatar-and-name layout as received messages, followed by an endlessly
 * looping animation in place of a bubble.
 */
@Composable
fun conversationItemTyping(
    item: TypingIndicator
) = Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // There is no bottom padding here because this row centres its children vertically instead of
    // aligning them to the bottom.
    Avatar(uri = item.sender.avatarUrl, modifier = Modifier.size(32.dp))
    Column(
        modifier = Modifier.fillMaxWidth(0.85f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.sender.name,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        // Typing animation picked for the current light/dark theme
        val composition by rememberLottieComposition(
            LottieCompositionSpec.RawRes(
                if (isSystemInDarkTheme()) R.raw.typing_dark else R.raw.typing_light
            )
        )
        // composition is null until the raw resource has loaded, and the fixed 52 by 30 dp size
        // keeps the row's height the same before and after it arrives.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.size(52.dp, 30.dp),
            iterations = LottieConstants.IterateForever,
        )
        // Adds 14dp below the animation, where other received rows place their time text.
        VerticalSpacer(14.dp)
    }
}

/**
 * System text: a centred, secondary-coloured label with the theme's horizontal padding and no
 * bubble, avatar or time. It accepts any TextMessage.
 */
@Composable
fun conversationItemSystem(
    item: TextMessage
) = Text(
    modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding),
    text = item.text,
    color = AppTheme.colors.textSecondary,
    textAlign = TextAlign.Center,
    style = AppTheme.typography.label,
)

/**
 * Received image row: the same layout as received text, but the bubble is replaced by a thumbnail
 * that reports taps through onClick.
 */
@Composable
fun conversationItemOtherImage(
    item: ReceivedImageMessage,
    onClick: () -> Unit = {},
) = Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.Bottom,
) {
    Avatar(uri = item.sender.avatarUrl, modifier = Modifier.padding(bottom = 24.dp).size(32.dp))
    Column(
        modifier = Modifier.fillMaxWidth(0.85f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.sender.name,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        // Image size and loading are handled by AsyncImage, so a message whose image has no
        // thumbnails cannot be shown here.
        AsyncImage(item.image, onClick = onClick)
        Text(
            text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
    }
}

@Composable
fun conversationItemOtherDocument(
    item: ReceivedFileMessage,
    onClick: () -> Unit = {},
) = Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.Bottom,
) {
    Avatar(uri = item.sender.avatarUrl, modifier = Modifier.padding(bottom = 24.dp).size(32.dp))
    Column(
        modifier = Modifier.fillMaxWidth(0.85f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.sender.name,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        // Modifier order matters here. The background covers the whole chip, then 12 by 8 dp
        // padding is applied, and clickable comes after the padding, so taps and the ripple cover
        // only the inner icon-and-name area.
        Row(
            modifier = Modifier
                .background(AppTheme.colors.surface, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clickableWithRipple(indication = ripple(), onClick = onClick),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            androidx.compose.foundation.Image(
                painter = painterResource(R.drawable.ic_document),
                contentDescription = null,
            )
            // The file name is drawn in primary on the surface chip, the reverse of the sent
            // document chip.
            Text(
                text = item.name,
                color = AppTheme.colors.primary,
                style = AppTheme.typography.body,
            )
        }
        Text(
            text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
    }
}

/**
 * Sent image row: an end-aligned thumbnail in an 85% box, followed by the time and delivery check
 * as in sent text.
 */
@Composable
fun conversationItemUserImage(
    item: SentImageMessage,
    onClick: () -> Unit = {},
) = Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.End,
) {
    Box(
        modifier = Modifier.fillMaxWidth(0.85f),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Pending images are shown faded until they are sent
        AsyncImage(
            item.image,
            Modifier.alpha(if (item.deliveryStatus == MessageStatus.Pending) 0.4f else 1.0f),
            onClick = onClick,
        )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        androidx.compose.foundation.Image(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            colorFilter = ColorFilter.tint(
                if (item.deliveryStatus.ordinal > MessageStatus.Pending.ordinal) {
                    AppTheme.statusColors.success
                } else {
                    AppTheme.colors.textSecondary
                }
            ),
        )
    }
}

/**
 * Sent document row: like the received document chip, but on a primary background with
 * surface-coloured text. It is end-aligned, with the time and delivery check below.
 */
@Composable
fun conversationItemUserDocument(
    item: SentFileMessage,
    onClick: () -> Unit = {}
) = Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.End,
) {
    Box(
        modifier = Modifier.fillMaxWidth(0.85f),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Padding comes before clickable, as in the received chip, so the tap area is the inner
        // content only.
        Row(
            modifier = Modifier
                .background(AppTheme.colors.primary, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clickableWithRipple(indication = ripple(), onClick = onClick),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            androidx.compose.foundation.Image(
                painter = painterResource(R.drawable.ic_document),
                contentDescription = null,
            )
            // Sent documents show the name the message carries, as received documents do.
            Text(
                text = item.name,
                color = AppTheme.colors.surface,
                style = AppTheme.typography.body,
            )
        }
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.time.formatShortTime(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
        androidx.compose.foundation.Image(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            colorFilter = ColorFilter.tint(
                if (item.deliveryStatus.ordinal > MessageStatus.Pending.ordinal) {
                    AppTheme.statusColors.success
                } else {
                    AppTheme.colors.textSecondary
                }
            ),
        )
    }
}

/**
 * Loads an image's first thumbnail with Coil at a size computed before loading, so the box keeps
 * its dimensions whether the bitmap has arrived, is loading, or failed.
 */
@Composable
private fun AsyncImage(
    image: Image,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // thumbnails must be non-empty, because first() throws NoSuchElementException on an empty
    // list. Only this first entry supplies the size, the cache key and the data.
    val thumbnail = image.thumbnails.first()
    // Width is capped at 200 and height keeps the thumbnail's aspect ratio using integer division.
    // An 800 by 600 thumbnail gives 200 by 150, while a 120 by 90 one stays 120 by 90. The
    // thumbnail width is the divisor, so it must be non-zero.
    val maxWidth = 200
    val width = min(thumbnail.size.width, maxWidth)
    val height = thumbnail.size.height * width / thumbnail.size.width
    val context = LocalContext.current
    // The same key, produced from the thumbnail by cacheKey(), is set for both the memory and disk
    // caches, so both caches identify this thumbnail the same way.
    val request =
        ImageRequest.Builder(context)
            .memoryCacheKey(thumbnail.cacheKey())
            .diskCacheKey(thumbnail.cacheKey())
    // Local files are loaded by path rather than by their file URI
    if (thumbnail.url.protocol == "file") {
        // removePrefix strips only that exact leading text; any string not starting with it passes
        // through unchanged.
        request.data(thumbnail.url.toString().removePrefix("file:/"))
    } else {
        request.data(thumbnail.url.toString())
    }
    // The numbers computed above are applied as dp, not pixels, so on dense screens the image is
    // drawn larger than its pixel size. A failed load shows ImagePlaceholder.painter, FillWidth
    // scales the picture to the box width, and because clip comes before clickable, the ripple is
    // rounded too.
    coil3.compose.AsyncImage(
        model = request.build(),
        contentDescription = image.name,
        modifier =
            modifier
                .clip(RoundedCornerShape(12.dp))
                .size(width = width.dp, height = height.dp)
                .clickableWithRipple(indication = ripple(), onClick = onClick),
        error = ImagePlaceholder.painter,
        contentScale = ContentScale.FillWidth,
    )
}

/**
 * Draws a rounded, selectable text bubble in which every match of Android's Patterns.WEB_URL
 * becomes an underlined link in linkColor. Tapping a link passes the parsed Uri2 to onLinkClick.
 */
@Composable
private fun BubbleText(
    text: String,
    textColor: Color,
    linkColor: Color,
    backgroundColor: Color,
    onLinkClick: (Uri2) -> Unit,
) {
    val annotatedText =
        buildAnnotatedString {
            val matcher = Patterns.WEB_URL.matcher(text)
            // The whole text is appended once under the base colour, and links are then layered
            // over character ranges of it. This works because the matcher scans the same string
            // that was appended, so its offsets line up.
            pushStyle(SpanStyle(color = textColor))
            append(text)
            while (matcher.find()) {
                // IntRange is used only as a start/end pair: last holds matcher.end(), which is
                // exclusive, so substring and addLink both get the half-open span starting at
                // group 1. For a span from offset 4 to an end of 15, characters 4 through 14
                // become the link.
                val range = IntRange(matcher.start(1), matcher.end())
                // If parseUri returns null for a matched span, !! throws, so every address WEB_URL
                // accepts must be parseable by parseUri.
                val url = parseUri(text.substring(range.first, range.last))!!
                // The link tag is the parsed URL's string form, and the listener captures this
                // iteration's url, so each link reports its own address.
                addLink(
                    LinkAnnotation.Clickable(
                        tag = url.toString(),
                        styles = TextLinkStyles(
                            style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)
                        ),
                        linkInteractionListener = { onLinkClick(url) },
                    ),
                    range.first,
                    range.last,
                )
            }
        }
    // SelectionContainer lets the bubble text be selected and copied while the link annotations
    // stay clickable.
    SelectionContainer {
        Text(
            text = annotatedText,
            modifier = Modifier
                .background(backgroundColor, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Date pill: createdAt in the current default time zone, date part only, formatted in medium style
 * on a backgroundPlusOne background with fully rounded ends.
 */
@Composable
fun conversationItemDate(
    item: DateSeparator,
) = Text(
    modifier = Modifier
        .background(AppTheme.colors.backgroundPlusOne, CircleShape)
        .padding(horizontal = 8.dp, vertical = 2.dp),
    text = ZonedDateTimeValue(item.createdAt, TimeZone.currentSystemDefault()).dateTime.date.formatMediumStyle(),
    color = AppTheme.colors.textSecondary,
    textAlign = TextAlign.Center,
    style = AppTheme.typography.label,
)
