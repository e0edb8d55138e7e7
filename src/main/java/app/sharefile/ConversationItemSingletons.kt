/*
 * Holds two composable lambdas. itemContent stacks one of every conversation row composable in a
 * centered Column, each fed a fixed sample message. loadingPlaceholder fills the loading slot of
 * an asynchronously loaded image with a themed background.
 */
package app.sharefile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.common.parseUri
import app.theme.AppTheme
import chat.message.Image
import chat.message.Message
import chat.message.Sender as MessageSender
import chat.message.MessageStatus
import chat.message.Thumbnail
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

object ConversationItemSingletons {

    /**
     * Timestamps come from Clock.System.now() inside the lambda, so they are read again each time
     * it composes. The file and image rows use Instant.DISTANT_PAST instead.
     */
    val itemContent: @Composable () -> Unit = {
        val placeholder = MessageSender("Jordan Avery", null)
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The loading row comes first, above every message row.
            conversationItemLoading()
            conversationItemSystem(
                Message.TextMessage(
                    0L,
                    Clock.System.now(),
                    "Jordan Avery joined the conversation"
                )
            )
            // The date row is given a PendingMessage that carries only a timestamp.
            conversationItemDate(
                Message.PendingMessage(
                    Clock.System.now()
                )
            )
            conversationItemOtherMessage(
                Message.ReceivedTextMessage(
                    0L,
                    Clock.System.now(),
                    placeholder,
                    "Our consultation is in one hour! Click on the button to join our call or click here https://zoom.us/jjkscdnjkscnjsk. Our consultation is in one hour!"
                )
            )
            // This row and the next send the same text, first with Pending and then with Delivered
            // status, so both status renderings appear side by side.
            conversationItemUserMessage(
                Message.SentTextMessage(
                    0L,
                    "",
                    Clock.System.now(),
                    MessageStatus.Pending,
                    "Hello"
                )
            )
            conversationItemUserMessage(
                Message.SentTextMessage(
                    0L,
                    "",
                    Clock.System.now(),
                    MessageStatus.Delivered,
                    "Hello"
                )
            )
            // A sent row whose whole text is a link.
            conversationItemUserMessage(
                Message.SentTextMessage(
                    0L,
                    "",
                    Clock.System.now(),
                    MessageStatus.Delivered,
                    "https://zoom.us/jjkscdnjkscnjsk"
                )
            )
            // Each parseUri(...)!! throws NullPointerException if parseUri returns null for its
            // string, so a null result stops this lambda with an exception.
            conversationItemOtherDocument(
                Message.ReceivedFileMessage(
                    0L,
                    Instant.DISTANT_PAST,
                    placeholder,
                    "Home Sleep Test",
                    parseUri("file://url")!!
                )
            )
            conversationItemUserDocument(
                Message.SentFileMessage(
                    0L,
                    "",
                    Instant.DISTANT_PAST,
                    MessageStatus.Pending,
                    "Home Sleep Test",
                    parseUri("file://url")!!
                )
            )
            // Image rows carry an Image with a file name, a URI and one Thumbnail sized 150 by
            // 200.
            conversationItemOtherImage(
                Message.ReceivedImageMessage(
                    0L,
                    Instant.DISTANT_PAST,
                    Image(
                        "Image.png",
                        parseUri("file://url")!!,
                        listOf(
                            Thumbnail(
                                parseUri("file://url")!!,
                                Thumbnail.Size(150, 200)
                            )
                        )
                    ),
                    placeholder
                )
            )
            conversationItemUserImage(
                Message.SentImageMessage(
                    0L,
                    "",
                    Instant.DISTANT_PAST,
                    Image(
                        "Image.png",
                        parseUri("file://url")!!,
                        listOf(
                            Thumbnail(
                                parseUri("file://url")!!,
                                Thumbnail.Size(150, 200)
                            )
                        )
                    ),
                    MessageStatus.Pending
                )
            )
            // The typing indicator closes the column, after all message rows.
            conversationItemTyping(
                Message.TypingIndicator(
                    MessageSender("Jordan Avery", null)
                )
            )
        }
    }

    /**
     * Receives the Loading state but never reads it. It only draws a Spacer whose background is
     * the theme's backgroundPlusOne color.
     */
    val loadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Spacer(modifier = Modifier.background(color = AppTheme.themeColors.backgroundPlusOne))
    }
}
