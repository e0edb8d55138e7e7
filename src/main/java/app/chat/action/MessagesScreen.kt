/*
 * Renders the messages screen and turns each user gesture into an action for the view model.
 * MessagesScreen gets its view model from Koin and passes the state and the onUserAction reference
 * through Screen into MessagesContent. MessagesContent shows one of three bodies: a loading
 * indicator, the conversation once both items and readStatus exist, or an error panel with an OK
 * button. Small private helpers wrap each conversation callback in one action. File messages are
 * the exception: they skip the view model and open in an external PDF viewer through an intent.
 */
package app.chat.action

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.renletro.dreemhealth.R
import app.common.Uri2
import app.sharefile.ConversationView
import app.theme.AppTheme
import app.ui.screen.Screen
import chat.message.Message
import app.storage2.FilePath
import org.koin.androidx.compose.koinViewModel
import java.io.File
import ext.painterError
import ext.stringResource
import ui.core.composables.ButtonSize
import ui.core.composables.ButtonStyle as ButtonVariant
import ui.core.composables.LoadingIndicator as LoadingView
import app.chat.action.Action as MessagesUserAction
import app.chat.action.MessagesViewState as MessagesUiState
import ui.core.composables.NavigationBar
import ui.core.composables.NavigationBarItem
import ui.core.composables.ScrollMode
import ui.core.composables.SecondaryButton
import ui.core.composables.VerticalSpacer

@Composable
fun MessagesScreen(viewModel: MessagesViewModel = koinViewModel()) {
    // The bound reference viewModel::onUserAction is the only path from the UI back to the view
    // model.
    Screen(viewModel) { state ->
        MessagesContent(state, viewModel::onUserAction)
    }
}

@Composable
private fun MessagesContent(uiState: MessagesUiState = MessagesUiState(), onAction: (MessagesUserAction) -> Unit = {}) {
    with(uiState) {
        Column(modifier = Modifier) {
            // Scroll mode is Scroll only when items is non-null and non-empty. A null or empty
            // list gives Default. The toolbar icon always sends ShowDocuments.
            NavigationBar(
                scrollMode = if (items?.isNotEmpty() == true) ScrollMode.Scroll else ScrollMode.Default,
                title = stringResource(R.string.messages_title),
                actions = {
                    NavigationBarItem(
                        painter = painterResource(R.drawable.ic_toolbar_action),
                        onClick = { onAction(MessagesUserAction.ShowDocuments) },
                    )
                }
            )
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Branch order matters: isLoading is checked first, so the spinner wins even when
                // items are already present.
                when {
                    uiState.isLoading -> {
                        LoadingView()
                    }
                    // The !! calls below depend on this check that both items and readStatus are
                    // non-null.
                    items != null && readStatus != null -> {
                        // The context is read here, during composition, because the click lambda
                        // runs later, outside composition, where composition locals cannot be
                        // read.
                        val context = LocalContext.current
                        // Callback mapping: onMarkAsRead sends MarkAsRead, onLoadMore sends
                        // LoadPrevious, onAttachmentClick sends OnClickUrl, onSend sends
                        // SendMessage and onFileClick sends SendFile. onMessageClick goes through
                        // handleAttachmentClick, which may open a PDF instead.
                        ConversationView(
                            items = items!!,
                            readStatus = readStatus!!,
                            onMarkAsRead = { emitRefresh(onAction) },
                            onLoadMore = { emitDismiss(onAction) },
                            onMessageClick = { handleAttachmentClick(context, onAction, it) },
                            onAttachmentClick = { emitFileSelected(onAction, it) },
                            onSend = { emitTextSelected(onAction, it) },
                            onFileClick = { fileUri, name, mimeType -> emitFileAction(onAction, fileUri, name, mimeType) },
                        )
                    }
                    else -> {
                        Column(
                            modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // This branch runs when not loading and items or readStatus is null.
                            // The state must then carry an error, or this !! throws
                            // NullPointerException.
                            val errorContent = error!!
                            Image(
                                painter = painterError(errorContent),
                                contentDescription = null,
                            )
                            VerticalSpacer(12.dp)
                            Text(
                                text = stringResource(errorContent.title),
                                color = AppTheme.themeColors.textPrimary,
                                style = AppTheme.textStyles.title,
                                textAlign = TextAlign.Center,
                            )
                            VerticalSpacer(8.dp)
                            Text(
                                text = stringResource(errorContent.description),
                                color = AppTheme.themeColors.textSecondary,
                                style = AppTheme.textStyles.body,
                                textAlign = TextAlign.Center
                            )
                            VerticalSpacer(20.dp)
                            // Despite the "ok" label, the button sends Retry.
                            ui.core.composables.SecondaryButton(
                                text = stringResource(R.string.ok),
                                style = ButtonVariant.Outlined,
                                size = ButtonSize.Medium,
                                onClick = { emitRetry(onAction) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens a URL from an attachment by sending OnClickUrl with the Uri2 unchanged.
 */
private fun emitFileSelected(onAction: (MessagesUserAction) -> Unit, file: Uri2) {
    onAction(MessagesUserAction.OnClickUrl(file))
}

private fun emitTextSelected(onAction: (MessagesUserAction) -> Unit, text: String) {
    onAction(MessagesUserAction.SendMessage(text))
}

/**
 * Forwards the picked file's path, display name and MIME type to the view model as one SendFile
 * action.
 */
private fun emitFileAction(onAction: (MessagesUserAction) -> Unit, filePath: FilePath, name: String, mimeType: String) {
    onAction(MessagesUserAction.SendFile(filePath, name, mimeType))
}

private fun emitRetry(onAction: (MessagesUserAction) -> Unit) {
    onAction(MessagesUserAction.Retry)
}


/**
 * emitRefresh sends MarkAsRead. It is wired to the conversation's onMarkAsRead callback.
 */
private fun emitRefresh(onAction: (MessagesUserAction) -> Unit) {
    onAction(MessagesUserAction.MarkAsRead)
}

/**
 * emitDismiss sends LoadPrevious. It is wired to onLoadMore.
 */
private fun emitDismiss(onAction: (MessagesUserAction) -> Unit) {
    onAction(MessagesUserAction.LoadPrevious)
}

/**
 * A FileMessage is opened here directly, and the view model is never told. Every other message
 * type becomes OnClickItem.
 */
private fun handleAttachmentClick(context: Context, onAction: (MessagesUserAction) -> Unit, item: Message) {
    if (item is Message.FileMessage) {
        openPdf(context, item.fileUrl)
    } else {
        onAction(MessagesUserAction.OnClickItem(item))
    }
}

// Opens the PDF in an external viewer; local files are shared through the FileProvider
private fun openPdf(context: Context, file: Uri2) {
    // The authority is the package name plus ".provider", which must match a FileProvider declared
    // for the app. getUriForFile throws IllegalArgumentException if the file lies outside that
    // provider's configured paths. URIs with any other protocol are parsed unchanged.
    val pdfUri = if (file.protocol == "file") {
        FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
             File(file.toString().removePrefix("file:/"))
        )
    } else {
        Uri.parse(file.toString())
    }

    // The MIME type is always application/pdf, whatever the file holds. The read-grant flag lets
    // the chosen app open a content URI it has no permission for.
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(pdfUri, "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    context.startActivity(Intent.createChooser(intent, "PDF"))
}
