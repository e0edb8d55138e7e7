/*
 * Reads the metadata of one uploaded file from a JsonObject, accepting either of two key spellings
 * for name, type and size and falling back to defaults. It writes the data back under the file_
 * spelling only. Thumbnails are built with the same SessionState and require_auth flag as the
 * file. Equality and hashing cover the parsed fields but not the context.
 */
package app.message

import app.core.common.HashUtils.hash
import app.session2.SessionState
import app.sendbird.util.NetworkReceiver.toJsonArray as jsonArrayOf
import app.sendbird.util.getBooleanOrDefault as optBoolean
import app.sendbird.util.getInt as optIntOrNull
import app.util.optJsonObjectList
import app.sendbird.util.getStringOrDefault as optString
import app.sendbird.util.getString as optStringOrNull
import com.google.gson.JsonObject

internal class UploadedFileInfo(
    private val context: SessionState,
    obj: JsonObject
) {
    /**
     * This must be declared before thumbnails, because property initializers run in declaration
     * order and each thumbnail receives this flag.
     */
    private val requireAuth = obj.optBoolean("require_auth", false)
    private val url = obj.optString("url", "")
    /**
     * A missing thumbnails key gives an empty list, so toJson still writes an empty array.
     */
    private val thumbnails = obj
        .optJsonObjectList("thumbnails", emptyList())
        .map { FileThumbnail(context, it, requireAuth) }
    /**
     * Prefers file_name, then name, then the literal "File"; for example {"name":"a.png"} yields
     * a.png.
     */
    private val fileName = obj.optStringOrNull("file_name")
        ?: obj.optStringOrNull("name") ?: "File"
    /**
     * file_type wins over type; with neither present the type is empty.
     */
    private val fileType = obj.optStringOrNull("file_type")
        ?: obj.optStringOrNull("type") ?: ""
    /**
     * The size is 0 when neither file_size nor size is present.
     */
    private val fileSize: Int = obj.optIntOrNull("file_size")
        ?: obj.optIntOrNull("size") ?: 0

    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("require_auth", requireAuth)
            addProperty("url", url)
            // Only the file_ keys are written, so input read from name, type and size comes back
            // out as file_name, file_type and file_size.
            addProperty("file_name", fileName)
            addProperty("file_type", fileType)
            addProperty("file_size", fileSize)
            add("thumbnails", jsonArrayOf(thumbnails.map { it.toJson() }))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class check rather than an is-check, so a subclass instance never equals a
        // plain one.
        if (other?.javaClass != UploadedFileInfo::class.java) return false

        other as UploadedFileInfo

        if (requireAuth != other.requireAuth) return false
        if (url != other.url) return false
        // List equality, so thumbnail order matters and each element is compared with its own
        // equals.
        if (thumbnails != other.thumbnails) return false
        if (fileName != other.fileName) return false
        if (fileType != other.fileType) return false
        if (fileSize != other.fileSize) return false

        return true
    }

    override fun hashCode(): Int {
        return hash(
            requireAuth,
            url,
            thumbnails,
            fileName,
            fileType,
            fileSize
        )
    }
}
