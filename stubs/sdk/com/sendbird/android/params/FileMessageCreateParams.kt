// Stands in for the chat SDK's public com.sendbird.android.params.FileMessageCreateParams: what a file
// message is sent with, either a local file to upload or the URL of a file already uploaded, plus the
// options the send path reads. Gson writes it with a pending message and reads it back; the local
// file is not written.
package com.sendbird.android.params

import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import com.google.gson.annotations.SerializedName
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.message.ThumbnailSize
import java.io.File

/**
 * This class stands alone here, while the SDK's FileMessageCreateParams extends
 * BaseMessageCreateParams. So it cannot be passed where that base type is asked for, and it has no
 * parentMessageId, which means a file message sent with it names no parent.
 */
class FileMessageCreateParams() {

    /** The local file to upload; null when [fileUrl] names a file already uploaded. */
    @Transient
    var file: File? = null

    @SerializedName("url")
    var fileUrl: String? = null

    @SerializedName("file_name")
    var fileName: String? = null

    /** The size in bytes; taken from [file] while none is set. */
    @SerializedName("file_size")
    var fileSize: Int? = null
        get() = field ?: file?.takeIf { it.isFile }?.length()?.toInt()

    @SerializedName("mime_type")
    var mimeType: String? = null

    @SerializedName("thumbnail_sizes")
    var thumbnailSizes: List<ThumbnailSize>? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("custom_type")
    var customType: String? = null

    @SerializedName("data")
    var data: String? = null

    @SerializedName("mention_type")
    var mentionType: MentionType = MentionType.USERS

    @SerializedName("mentioned_user_ids")
    var mentionedUserIds: List<String>? = null

    @SerializedName("sorted_metaarray")
    var metaArrays: List<MessageMetaArray>? = null

    @SerializedName("push_option")
    var pushNotificationDeliveryOption: DisplayMode? = null

    @SerializedName("apple_critical_alert_options")
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null

    @SerializedName("poll_id")
    var pollId: Long? = null

    @SerializedName("reply_to_channel")
    var replyToChannel: Boolean = false

    @SerializedName("pin_message")
    var isPinnedMessage: Boolean = false

    @SerializedName("use_fallback_api")
    var useFallbackApi: Boolean = true

    constructor(file: File) : this() {
        this.file = file
        this.fileName = file.name
    }

    constructor(fileUrl: String) : this() {
        this.fileUrl = fileUrl
    }

    /** A copy whose later changes do not reach this one (the lists are copied too). */
    fun copy(): FileMessageCreateParams = FileMessageCreateParams().also {
        it.file = file
        it.fileUrl = fileUrl
        it.fileName = fileName
        it.fileSize = fileSize
        it.mimeType = mimeType
        it.thumbnailSizes = thumbnailSizes?.toList()
        it.message = message
        it.customType = customType
        it.data = data
        it.mentionType = mentionType
        it.mentionedUserIds = mentionedUserIds?.toList()
        it.metaArrays = metaArrays?.toList()
        it.pushNotificationDeliveryOption = pushNotificationDeliveryOption
        it.appleCriticalAlertOptions = appleCriticalAlertOptions
        it.pollId = pollId
        it.replyToChannel = replyToChannel
        it.isPinnedMessage = isPinnedMessage
        it.useFallbackApi = useFallbackApi
    }

    override fun toString(): String =
        "FileMessageCreateParams(file=$file, fileUrl=$fileUrl, fileName=$fileName, fileSize=$fileSize, mimeType=$mimeType, " +
            "thumbnailSizes=$thumbnailSizes, message=$message, customType=$customType)"
}
