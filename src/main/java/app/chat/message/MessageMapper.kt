package app.chat.message

import androidx.exifinterface.media.ExifInterface
import app.common.parseUri
import channel.ChannelType
import chat.message.Image
import chat.message.Message
import chat.message.MessageSender
import chat.message.MessageStatus
import chat.message.Thumbnail
import com.sendbird.android.user.User
import files.FilePath
import app.chat2.q_2
import app.message.E_2
import app.message.H_2
import app.message.J_2
import app.message.a_2
import app.message.e_2
import app.message.j_2
import java.io.File
import java.io.IOException
import kotlin.random.Random

private fun isPdfFile(fileMessage: j_2) =
  fileMessage.I0() == "application/pdf"

private fun isImageFileWithUrl(fileMessage: j_2) =
  fileMessage.I0().startsWith("image/") &&
          fileMessage.K0().isNotEmpty() &&
          fileMessage.H0().isNotEmpty()

private fun hasImageAttachment(fileMessage: j_2) =
  fileMessage.I0().startsWith("image/") &&
          (fileMessage.w() != null || fileMessage.H0().isNotEmpty())

/**
 * Returns null for any message kind or file type no branch below matches, so callers must skip it.
 * Throws if q_2.F() is null, or if a received message has no I().
 */
fun e_2.toDomainMessage(): Message? {
  val idsAreSame = this.I()?.n() == q_2.F()!!.n()
  val channelType = ChannelType.fromValue(this.o())
  val deliveryStatus = when (this.J()) {
    E_2.SUCCEEDED -> MessageStatus.Delivered
    E_2.FAILED -> MessageStatus.Failed
    else -> MessageStatus.Pending
  }
  // Branch order matters: each sent branch must precede the received one of the same type, since
  // the received branch tests only the type.
  return when {
    this is J_2 && idsAreSame -> Message.SentTextMessage(
      createdBy = G(),
      createdAt = if (y() == 0L) -Random.nextLong() else y(),
      channelType = channelType,
      deliveryStatus = deliveryStatus,
      text = v(),
    )

    this is J_2 -> Message.ReceivedTextMessage(
      createdAt = y(),
      channelType = channelType,
      sender = I()!!.toMessageSender(),
      text = v(),
    )

    this is a_2 -> Message.TextMessage(
      createdAt = y(),
      channelType = channelType,
      message = v(),
    )

    this is j_2 && idsAreSame && isPdfFile(this) -> Message.SentFileMessage(
      requestId = if (this.y() == 0L) -Random.nextLong() else this.y(),
      createdBy = this.G(),
      channelType = channelType,
      deliveryStatus = deliveryStatus,
      message = this.C0(),
      pathUri = "file:/${this.w()?.file?.absolutePath}".parseUri() ?: this.K0().parseUri()!!,
    )

    this is j_2 && isPdfFile(this) -> Message.ReceivedFileMessage(
      createdAt = y(),
      channelType = channelType,
      sender = I()!!.toMessageSender(),
      message = C0(),
      pathUri = K0().parseUri()!!,
    )

    // A sent image qualifies with a local file w() even before any thumbnail list exists, unlike
    // received images, which need a URL and thumbnails.
    this is j_2 && idsAreSame && hasImageAttachment(this) -> Message.SentImageMessage(
      requestId = if (y() == 0L) -Random.nextLong() else this.y(),
      createdBy = this.G(),
      channelType = channelType,
      image = Image(
        message = C0(),
        pathUri = K0().parseUri() ?: "file://path".parseUri()!!,
        thumbnails = this.H0().map { it.toImageThumbnail() },
      ),
      deliveryStatus = deliveryStatus,
    )

    this is j_2 && isImageFileWithUrl(this) -> Message.ReceivedImageMessage(
      createdAt = y(),
      channelType = channelType,
      image = Image(
        message = C0(),
        pathUri = K0().parseUri()!!,
        thumbnails = this.H0().map { it.toImageThumbnail() },
      ),
      sender = I()!!.toMessageSender(),
    )

    else -> null
  }
}

fun User.toMessageSender(): MessageSender {
  return MessageSender(
    createdBy = this.i(),
    imageUri = this.l().parseUri()
  )
}

private fun H_2.toImageThumbnail(): Thumbnail {
  return Thumbnail(
    pathUri = this.e().parseUri() ?: "file://path".parseUri()!!,
    size = Thumbnail.Size(
      width = this.d(),
      height = this.c(),
    )
  )
}

/**
 * Rebuilds the message around the local file, with a single thumbnail sized from its EXIF data.
 * Throws IOException if the file cannot be read.
 */
@Throws(IOException::class)
fun Message.SentImageMessage.applyExifOrientation(filePath: FilePath): Message.SentImageMessage {
  val exifInterface = ExifInterface(File(filePath.path))
  // Missing tags read as 0, so an image without size tags gets a 0 by 0 thumbnail.
  val orientation = exifInterface.getAttributeInt("Orientation", 0)
  val width = exifInterface.getAttributeInt("ImageWidth", 0)
  val height = exifInterface.getAttributeInt("ImageLength", 0)
  // Orientations 6 and 8 are rotated by 90 degrees, so width and height swap
  val exifSize = if (orientation != 6 && orientation != 8) {
    Thumbnail.Size(width, height)
  } else {
    Thumbnail.Size(height, width)
  }
  val pathUri = "file:/${filePath.path}".parseUri()!!

  return Message.SentImageMessage(
    requestId = this.requestId,
    createdBy = this.createdBy!!,
    channelType = this.channelType,
    image = this.image.copy(
      pathUri = pathUri,
      thumbnails = listOf(
        Thumbnail(
          pathUri = pathUri,
          size = exifSize
        )
      ),
    ),
    deliveryStatus = this.deliveryStatus,
  )
}
