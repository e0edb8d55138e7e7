package app.message.request

import app.endpoint.ApiEndpoint
import app.command.Ackable
import okhttp3.RequestBody as Payload
import app.network.createMultipartBody
import app.upload.ProgressListener as ProgressHandler
import api.client.OkHttpType
import com.sendbird.android.message.ThumbnailSize
import java.io.File

/**
 * Multipart upload request for a file, sent to the storage file endpoint.
 * Form fields:
 * 1. channel_url: url of the channel the file belongs to
 * 2. file: the file to upload
 * Requested thumbnail sizes are passed as (maxWidth, maxHeight) pairs.
 */
internal class FileUploadRequest(
    private val requestId: String,
    private val file: File,
    val fileName: String?,
    val mimeType: String?,
    private val thumbnailSizes: MutableList<ThumbnailSize>?,
    private val channelUrl: String,
    private val progressHandler: ProgressHandler?
) : Ackable {

    override val url: String = ApiEndpoint.STORAGE_FILE.publicUrl()

    private var cancelled = false

    fun getSubject(): String {
        return url
    }

    override fun getPayload(): Payload {
        // A LinkedHashMap keeps form fields in insertion order.
        val form = LinkedHashMap<String, String>().apply {
            put("channel_url", channelUrl)
        }
        // Null when no sizes are requested. Otherwise each size becomes a (maxWidth, maxHeight)
        // pair.
        val sizes = thumbnailSizes?.map { it.maxWidth to it.maxHeight }

        // The file part goes under the field name "file". The request id serves as the ack id.
        return file.createMultipartBody(form, "file", sizes, getAckId(), progressHandler)
    }

    override fun getAckId(): String {
        return requestId
    }

    val isPinned: Boolean
        get() = cancelled

    override val okHttpType: OkHttpType
        get() = OkHttpType.LONG

}
