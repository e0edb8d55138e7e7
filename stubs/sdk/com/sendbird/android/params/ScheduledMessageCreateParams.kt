// Stands in for the chat SDK's public params of a scheduled message
// (com.sendbird.android.params.ScheduledBaseMessageCreateParams, ScheduledUserMessageCreateParams,
// ScheduledFileMessageCreateParams): the message a scheduled send will post, as the server returns
// it under "scheduled_params" and Gson reads and writes it.
package com.sendbird.android.params

import com.google.gson.annotations.SerializedName

/** What every scheduled message carries; equal when all fields are equal. */
abstract class ScheduledBaseMessageCreateParams {
    @SerializedName("scheduled_at")
    var scheduledAt: Long? = null

    @SerializedName("custom_type")
    var customType: String? = null

    @SerializedName("data")
    var data: String? = null

    protected open fun fields(): List<Any?> = listOf(scheduledAt, customType, data)

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as ScheduledBaseMessageCreateParams).fields() == fields()

    override fun hashCode(): Int = fields().hashCode()

    override fun toString(): String = "${javaClass.simpleName}${fields()}"
}

/** A scheduled text message. */
class ScheduledUserMessageCreateParams : ScheduledBaseMessageCreateParams() {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("translation_target_languages")
    var translationTargetLanguages: List<String>? = null

    override fun fields(): List<Any?> = super.fields() + listOf(message, translationTargetLanguages)
}

/** A scheduled file message: the uploaded file it will post. */
class ScheduledFileMessageCreateParams : ScheduledBaseMessageCreateParams() {
    @SerializedName("url")
    var fileUrl: String? = null

    @SerializedName("file_name")
    var fileName: String? = null

    @SerializedName("file_size")
    var fileSize: Int? = null

    @SerializedName("mime_type")
    var mimeType: String? = null

    override fun fields(): List<Any?> = super.fields() + listOf(fileUrl, fileName, fileSize, mimeType)
}
