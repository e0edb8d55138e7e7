/*
 * Converts chat SDK messages into the app's domain `Message` types. The kind of message, whether
 * the current user sent it, and the file's MIME type pick one branch; the private predicates
 * decide between the file branches. `applyExifOrientation` later rewrites a sent image so it
 * points at its local file, with a size that follows the file's orientation. `MessageMapper`
 * exposes the public functions as plain calls.
 */
package app.chat.message

import androidx.exifinterface.media.ExifInterface
import app.common.parseUri
import kotlinx.datetime.Instant
import chat.message.Image
import chat.message.Message
import chat.message.Sender as MessageSender
import chat.message.MessageStatus
import chat.message.Thumbnail
import com.sendbird.android.user.User
import app.storage2.FilePath
import app.chat2.SendbirdChat
import app.message.AdminMessage
import app.message.BaseMessage
import app.message.FileMessage
import app.message.FileThumbnail
import app.message.SendStatus
import app.message.UserMessage
import java.io.File
import java.io.IOException
import kotlin.random.Random

private fun isPdfFile(fileMessage: FileMessage) =
  fileMessage.getMimeType() == "application/pdf"

/**
 * A received image needs both a non-empty URL and at least one thumbnail.
 */
private fun isImageFileWithUrl(fileMessage: FileMessage) =
  fileMessage.getMimeType().startsWith("image/") &&
          fileMessage.getFileUrl().isNotEmpty() &&
          fileMessage.getThumbnails().isNotEmpty()

/**
 * True for an image that either has create params or already has thumbnails.
 */
private fun hasImageAttachment(fileMessage: FileMessage) =
  fileMessage.getMimeType().startsWith("image/") &&
          (fileMessage.getCreateParams() != null || fileMessage.getThumbnails().isNotEmpty())

/**
 * Returns null for any message kind or file type no branch below matches, so callers must skip it.
 * Throws if there is no current user, or if a received message has no sender.
 */
fun BaseMessage.toDomainMessage(): Message? {
  // A message whose sender is null does not count as sent by the current user (unless the current
  // user id is also null).
  val idsAreSame = this.sender?.userId == SendbirdChat.getCurrentUser()!!.userId
  val createdAt = Instant.fromEpochMilliseconds(this.createdAt)
  // Any sending status other than succeeded or failed is shown as Pending.
  val deliveryStatus = when (this.sendingStatus) {
    SendStatus.SUCCEEDED -> MessageStatus.Delivered
    SendStatus.FAILED -> MessageStatus.Failed
    else -> MessageStatus.Pending
  }
  // Branch order matters: each sent branch is tried before its received counterpart, and PDFs are
  // tried before images.
  return when {
    // A message not yet stored on the server has id 0. It gets a random id instead, so several
    // pending messages don't all share 0.
    this is UserMessage && idsAreSame -> Message.SentTextMessage(
      requestId = requestId,
      messageId = if (messageId == 0L) -Random.nextLong() else messageId,
      createdAt = createdAt,
      deliveryStatus = deliveryStatus,
      text = getMessage(),
    )

    // A text message from anyone other than the current user; it throws if there is no sender.
    this is UserMessage -> Message.ReceivedTextMessage(
      messageId = messageId,
      createdAt = createdAt,
      sender = sender!!.toMessageSender(),
      text = getMessage(),
    )

    // Admin messages carry no sender and no delivery status.
    this is AdminMessage -> Message.TextMessage(
      messageId = messageId,
      createdAt = createdAt,
      text = getMessage(),
    )

    // The local file from the create params is preferred, as a file URI. The server URL is used
    // only when there is no local file, and then it must parse.
    this is FileMessage && idsAreSame && isPdfFile(this) -> Message.SentFileMessage(
      messageId = if (this.messageId == 0L) -Random.nextLong() else this.messageId,
      requestId = this.requestId,
      createdAt = createdAt,
      deliveryStatus = deliveryStatus,
      name = this.getFileName(),
      fileUrl = this.getCreateParams()?.file?.let { "file:/${it.absolutePath}".parseUri() } ?: this.getFileUrl().parseUri()!!,
    )

    // A received PDF needs a sender and a file URL that parses.
    this is FileMessage && isPdfFile(this) -> Message.ReceivedFileMessage(
      messageId = messageId,
      createdAt = createdAt,
      sender = sender!!.toMessageSender(),
      name = getFileName(),
      fileUrl = getFileUrl().parseUri()!!,
    )

    // A sent image qualifies with a local file (its create params) even before any thumbnail list
    // exists, unlike received images, which need a URL and thumbnails.
    this is FileMessage && idsAreSame && hasImageAttachment(this) -> Message.SentImageMessage(
      messageId = if (messageId == 0L) -Random.nextLong() else this.messageId,
      requestId = this.requestId,
      createdAt = createdAt,
      image = Image(
        name = getFileName(),
        originalUrl = getFileUrl().parseUri() ?: "file://path".parseUri()!!,
        thumbnails = this.getThumbnails().map { it.toImageThumbnail() },
      ),
      deliveryStatus = deliveryStatus,
    )

    // Reached by images that need a server URL and thumbnails, which includes any sent image the
    // earlier branch did not match.
    this is FileMessage && isImageFileWithUrl(this) -> Message.ReceivedImageMessage(
      messageId = messageId,
      createdAt = createdAt,
      image = Image(
        name = getFileName(),
        originalUrl = getFileUrl().parseUri()!!,
        thumbnails = this.getThumbnails().map { it.toImageThumbnail() },
      ),
      sender = sender!!.toMessageSender(),
    )

    else -> null
  }
}

/**
 * The avatar is whatever `parseUri` returns for the profile URL.
 */
fun User.toMessageSender(): MessageSender {
  return MessageSender(
    name = this.nickname,
    avatarUrl = this.profileUrl.parseUri()
  )
}

/**
 * A thumbnail URL that doesn't parse is replaced by a fixed placeholder file URI. The maximum
 * width and height become the size.
 */
private fun FileThumbnail.toImageThumbnail(): Thumbnail {
  return Thumbnail(
    url = this.url.parseUri() ?: "file://path".parseUri()!!,
    size = Thumbnail.Size(
      width = this.maxWidth,
      height = this.maxHeight,
    )
  )
}

/**
 * The file is read through `ExifInterface`, so a file that can't be read raises `IOException`. A
 * tag that is missing reads as 0.
 */
@Throws(IOException::class)
fun Message.SentImageMessage.applyExifOrientation(filePath: FilePath): Message.SentImageMessage {
  val exifInterface = ExifInterface(File(filePath.path()))
  val orientation = exifInterface.getAttributeInt("Orientation", 0)
  val width = exifInterface.getAttributeInt("ImageWidth", 0)
  val height = exifInterface.getAttributeInt("ImageLength", 0)
  // Orientations 6 and 8 are rotated by 90 degrees, so width and height swap
  val exifSize = if (orientation != 6 && orientation != 8) {
    Thumbnail.Size(width, height)
  } else {
    Thumbnail.Size(height, width)
  }
  // The path is turned into a URI with the `file:/` prefix, in the same way as the local PDF
  // branch.
  val pathUri = "file:/${filePath.path()}".parseUri()!!

  // Any existing thumbnails are replaced by one entry pointing at the local file. The request id
  // must be non-null here, or the call throws.
  return Message.SentImageMessage(
    messageId = this.messageId,
    requestId = this.requestId!!,
    createdAt = this.createdAt,
    image = this.image.copy(
      originalUrl = pathUri,
      thumbnails = listOf(
        Thumbnail(
          url = pathUri,
          size = exifSize
        )
      ),
    ),
    deliveryStatus = this.deliveryStatus,
  )
}

/**
 * The mapping functions above, under the names the chat repository calls them by.
 */
object MessageMapper {
  /**
   * Returns null when no branch matches, so the caller must skip the message.
   */
  fun toDomainMessage(message: BaseMessage): Message? = message.toDomainMessage()
  fun toMessageSender(user: User): MessageSender = user.toMessageSender()
  fun applyExifOrientation(message: Message.SentImageMessage, filePath: FilePath): Message.SentImageMessage =
    message.applyExifOrientation(filePath)
}
