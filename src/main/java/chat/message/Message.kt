/*
 * Models chat timeline entries as a sealed hierarchy, so a when over Message can cover every kind.
 * Received kinds carry a Sender and pass a null requestId. Sent kinds carry a requestId and a
 * MessageStatus. File and image messages share their fields through the sealed FileMessage and
 * ImageMessage bases. Local placeholders (pending, typing, loading) take a negated random id
 * instead of one from a caller.
 */
package chat.message

import app.common.Uri2 as Uri
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant as j_2
import kotlin.random.Random

sealed class Message(
    val messageId: Long,
    val createdAt: j_2,
    val requestId: String? = null,
) {

    /**
     * TextMessage has neither a sender nor a delivery status, and its requestId stays null.
     */
    class TextMessage(messageId: Long, createdAt: j_2, val text: String) :
        Message(messageId, createdAt)

    class ReceivedTextMessage(messageId: Long, createdAt: j_2, val sender: Sender, val text: String) :
        Message(messageId, createdAt)

    class SentTextMessage(messageId: Long, requestId: String, createdAt: j_2, val deliveryStatus: MessageStatus, val text: String) :
        Message(messageId, createdAt, requestId)

    sealed class FileMessage(messageId: Long, createdAt: j_2, requestId: String?, val name: String, val fileUrl: Uri) :
        Message(messageId, createdAt, requestId)

    class ReceivedFileMessage(messageId: Long, createdAt: j_2, val sender: Sender, name: String, fileUrl: Uri) :
        FileMessage(messageId, createdAt, null, name, fileUrl)

    class SentFileMessage(
        messageId: Long,
        requestId: String,
        createdAt: j_2,
        val deliveryStatus: MessageStatus,
        name: String,
        fileUrl: Uri,
    ) : FileMessage(messageId, createdAt, requestId, name, fileUrl)

    sealed class ImageMessage(messageId: Long, createdAt: j_2, requestId: String?, val image: Image) :
        Message(messageId, createdAt, requestId)

    class ReceivedImageMessage(messageId: Long, createdAt: j_2, image: Image, val sender: Sender) :
        ImageMessage(messageId, createdAt, null, image)

    class SentImageMessage(messageId: Long, requestId: String, createdAt: j_2, image: Image, val deliveryStatus: MessageStatus) :
        ImageMessage(messageId, createdAt, requestId, image)

    /**
     * The id is the negated value of Random.nextLong(), so it stays apart from server ids as long as that
     * value is positive.
     */
    class PendingMessage(createdAt: j_2) : Message(-Random.nextLong(), createdAt)

    /**
     * The timestamp comes from Clock.System.now() at construction rather than from the caller.
     */
    class TypingIndicator(val sender: Sender) : Message(-Random.nextLong(), Clock.System.now())

    /**
     * Loading is a single object, so its random id is drawn once and shared by every use, and
     * DISTANT_PAST dates it before any real message.
     */
    data object Loading : Message(-Random.nextLong(), j_2.DISTANT_PAST)
}
