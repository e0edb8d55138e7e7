/*
 * Shows a chat conversation: a reversed lazy list of messages, or an empty-state placeholder,
 * above a message composer, with a pill that jumps back to the newest message. ConversationView
 * holds three pieces of state: a saveable pin flag, the composer text and a derived first visible
 * index. Three effects keep them in step. Scrolling unpins the list, and stopping at index 0
 * re-pins it. Stopping near the end asks for older messages. New items scroll to index 0 while the
 * list is pinned, and a pinned list with unread messages calls onMarkAsRead.
 */
package app.sharefile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.storage2.FilePath
import app.common.Uri2
import com.renletro.dreemhealth.R
import com.renletro.dreemhealth.R as StringR
import app.theme.AppTheme
import ui.core.composables.VerticalSpacer
import ext.clickable as appClickable
import chat.message.Message
import chat.message.ReadStatus
import kotlinx.coroutines.launch

/**
 * Conversation screen: the message list with an input field below it.
 */
@Composable
public fun ConversationView(
    items: List<Message>,
    readStatus: ReadStatus,
    listState: LazyListState = rememberLazyListState(),
    onMarkAsRead: () -> Unit = {},
    onLoadMore: () -> Unit = {},
    onMessageClick: (Message) -> Unit = {},
    onAttachmentClick: (Uri2) -> Unit = {},
    onSend: (String) -> Unit = {},
    onFileClick: (FilePath, String, String) -> Unit = { _, _, _ -> }
) {
    // animateScrollToItem is a suspend function, so the overlay's plain onClick has to launch it
    // in a scope tied to this composition.
    val coroutineScope = rememberCoroutineScope()

    // Whether the list stays pinned to the newest message
    var shouldScroll by rememberSaveable {
        mutableStateOf(true)
    }

    // derivedStateOf re-reads only when the index itself changes, not on every pixel of scroll
    // offset, so the overlay check recomposes less often.
    val firstVisibleItemIndex by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex
        }
    }

    // TextFieldValue.Saver keeps both the text and the cursor selection across recreation.
    var textFieldValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }

    Column {
        // weight(1f) gives the list all the height the composer does not use, so the composer
        // stays at the bottom.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (items.isEmpty()) {
                emptyMessages()
            } else {
                MessageList(
                    listState = listState,
                    items = items,
                    onMessageClick = onMessageClick,
                    onAttachmentClick = onAttachmentClick
                )

                // Index 0 is the newest message, so an index above 2 means at least three items
                // sit between it and the view. For example, 1 unread message with first visible
                // index 3 shows the pill, while index 2 does not.
                if (readStatus.unreadMessageCount > 0 && firstVisibleItemIndex > 2) {
                    NewMessageOverlay(
                        modifier = Modifier.align(Alignment.BottomCenter).padding(20.dp),
                        onClick = {
                            coroutineScope.launch {
                                // This is a user-visible scroll, so the scroll effect sees it stop
                                // at index 0 and re-pins, which can then trigger onMarkAsRead.
                                listState.animateScrollToItem(0)
                            }
                        }
                    )
                }
            }
        }

        // Arguments are positional: current value, modifier, a handler that stores edits, an empty
        // callback, the send handler, onFileClick and a lambda forwarding to onLoadMore.
        messageComposer(
            textFieldValue,
            Modifier.padding(16.dp),
            { textFieldValue = it },
            {},
            {
                // The text is read before the field is cleared, so typing "hi" sends "hi" and
                // leaves an empty field. Re-pinning afterwards lets the items effect jump to the
                // sent message once the list changes.
                val textSend = textFieldValue.text
                textFieldValue = TextFieldValue()
                onSend(textSend)
                shouldScroll = true
            },
            onFileClick,
            { onLoadMore() }
        )
    }

    // Keyed on the scroll flag, so it runs once when a scroll starts and once when it stops. Any
    // user scroll unpins the list; on stop, if the newest item (index 0) is visible again, the
    // list re-pins, otherwise reaching the last two items asks for older messages.
    // visibleItemsInfo is empty while the list is empty or not yet laid out; then nothing happens.
    LaunchedEffect(listState.isScrollInProgress) {
        // This also runs on the first composition with false; shouldScroll starts true, so nothing
        // happens until a scroll stops.
        if (listState.isScrollInProgress) {
            shouldScroll = false
        } else if (!shouldScroll) {
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            if (visibleItems.isEmpty()) return@LaunchedEffect
            if (visibleItems.first().index == 0) {
                // In the reversed list the last visible item is the oldest one on screen. With 30
                // items, a last visible index of 28 meets 28 >= 28 and triggers onLoadMore.
                shouldScroll = true
            } else if (visibleItems.last().index >= items.size - 2) {
                // Close to the oldest loaded message
                onLoadMore()
            }
        }
    }

    // This restarts whenever the items list stops being equal to the previous one. It jumps
    // without animation only while pinned, so a reader scrolled back through history stays where
    // they are.
    LaunchedEffect(items) {
        if (shouldScroll) {
            listState.scrollToItem(0)
        }
    }

    // Unread messages that arrive while unpinned are not marked read. Re-pinning or a new unread
    // count while pinned calls onMarkAsRead again.
    LaunchedEffect(shouldScroll, readStatus.unreadMessageCount) {
        if (readStatus.unreadMessageCount > 0 && shouldScroll) {
            onMarkAsRead()
        }
    }
}

/**
 * The BoxScope receiver gives access to align, which centres the placeholder in the list's Box.
 */
@Composable
private fun BoxScope.emptyMessages() {
    Column(
        modifier = Modifier.align(Alignment.Center),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.img_empty_messages),
            contentDescription = null
        )
        VerticalSpacer(16.dp)
        Text(
            text = stringResource(StringR.string.messages_empty_title),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.title
        )
        VerticalSpacer(4.dp)
        Text(
            text = stringResource(StringR.string.messages_empty_description),
            color = AppTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )
    }
}

@Composable
private fun MessageList(
    listState: LazyListState,
    items: List<Message>,
    onMessageClick: (Message) -> Unit,
    onAttachmentClick: (Uri2) -> Unit
) {
    // reverseLayout draws index 0 at the bottom and makes the list start there. LazyColumn throws
    // on duplicate keys, so each messageId must be unique among the items. Grouping contentType by
    // subtype name lets rows of the same kind reuse each other's compositions.
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(top = 16.dp),
        reverseLayout = true,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The layout is reversed, so the newest message comes first
        items(
            items.reversed(),
            key = { it.messageId },
            contentType = { it::class.simpleName }
        ) { item ->
            when (item) {
                is Message.Loading -> conversationItemLoading()
                is Message.TypingIndicator -> conversationItemTyping(item)
                is Message.PendingMessage -> conversationItemDate(item)
                is Message.ReceivedTextMessage -> conversationItemOtherMessage(item, onAttachmentClick)
                is Message.SentTextMessage -> conversationItemUserMessage(item, onAttachmentClick)
                is Message.ReceivedFileMessage -> conversationItemOtherDocument(item) { onMessageClick(item) }
                is Message.SentFileMessage -> conversationItemUserDocument(item) { onMessageClick(item) }
                is Message.ReceivedImageMessage -> conversationItemOtherImage(item) { onMessageClick(item) }
                is Message.SentImageMessage -> conversationItemUserImage(item) { onMessageClick(item) }
                is Message.TextMessage -> conversationItemSystem(item)
            }
        }
    }
}

/**
 * Modifier order matters here. The background is drawn before clickable and padding, so the whole
 * padded pill is both tinted and tappable.
 */
@Composable
private fun NewMessageOverlay(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .background(AppTheme.colors.accent, CircleShape)
            .appClickable(indication = ripple(), onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_arrow),
            contentDescription = null,
            modifier = Modifier.rotate(180f)
        )
        Text(
            text = stringResource(StringR.string.messages_new_messages),
            color = AppTheme.colors.onPrimary,
            style = AppTheme.typography.buttonSmall
        )
    }
}
