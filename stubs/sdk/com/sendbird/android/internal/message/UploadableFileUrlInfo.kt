// Stands in for the chat SDK's internal com.sendbird.android.internal.message.UploadableFileUrlInfo:
// an uploaded file as a send command lists it under "files": its URL, thumbnails, auth flag, size,
// name and type.
package com.sendbird.android.internal.message

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class UploadableFileUrlInfo(
    @SerializedName("url")
    val fileUrl: String,
    @SerializedName("thumbnails")
    val thumbnails: JsonArray?,
    @SerializedName("require_auth")
    val isRequiresAuth: Boolean,
    @SerializedName("file_size")
    val fileSize: Int,
    @SerializedName("file_name")
    val fileName: String?,
    @SerializedName("file_type")
    val fileType: String?,
) {
    /** The entry of the "files" array; absent name, type and thumbnails leave their keys out. */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("url", fileUrl)
        thumbnails?.let { add("thumbnails", it) }
        addProperty("require_auth", isRequiresAuth)
        addProperty("file_size", fileSize)
        fileName?.let { addProperty("file_name", it) }
        fileType?.let { addProperty("file_type", it) }
    }
}
