/*
 * Holds one thumbnail of a file message and moves it between the server's JSON and the app. The
 * JSON constructor reads each field leniently, so a missing or odd entry becomes an empty URL or
 * 0. toJson writes back the same five keys. The loadable url is worked out on every read from the
 * shared SessionState, so it always carries the current session key.
 */
package app.message

import app.session2.SessionState
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * One thumbnail of a file message: the server's entry ({"url", "width", "height", "real_width",
 * "real_height"}), a bare URL, or, before the upload, only the size that was asked for. The URL of a
 * file that requires auth carries the session key, as the file's own URL does.
 */
class FileThumbnail(
    private val context: SessionState,
    private val requireAuth: Boolean,
    private val plainUrlValue: String = "",
    val maxWidth: Int = 0,
    val maxHeight: Int = 0,
    val realWidth: Int = 0,
    val realHeight: Int = 0,
) {
    constructor(context: SessionState, requireAuth: Boolean, url: String) :
        this(context, requireAuth, plainUrlValue = url)

    /**
     * Reading {"width": 240} gives an empty URL, a maxWidth of 240 and 0 for the three other
     * sizes.
     */
    constructor(context: SessionState, obj: JsonObject, requireAuth: Boolean) : this(
        context,
        requireAuth,
        obj.intOrString("url"),
        obj.int("width"),
        obj.int("height"),
        obj.int("real_width"),
        obj.int("real_height"),
    )

    /** The URL as the server gave it. */
    val plainUrl: String get() = plainUrlValue

    /** The URL to load; with the session key when the file requires auth. */
    val url: String
        get() = if (requireAuth && plainUrlValue.isNotEmpty()) "$plainUrlValue?auth=${context.sessionKey}" else plainUrlValue

    /**
     * Writes plainUrlValue rather than url, so the session key never ends up in the JSON.
     */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("url", plainUrlValue)
        addProperty("width", maxWidth)
        addProperty("height", maxHeight)
        addProperty("real_width", realWidth)
        addProperty("real_height", realHeight)
    }

    fun toJsonElement(): JsonElement = toJson()

    /**
     * Only the URL and the four sizes count, so two thumbnails that differ only in the session or
     * in requireAuth are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is FileThumbnail && other.plainUrlValue == plainUrlValue && other.maxWidth == maxWidth &&
            other.maxHeight == maxHeight && other.realWidth == realWidth && other.realHeight == realHeight

    override fun hashCode(): Int = listOf(plainUrlValue, maxWidth, maxHeight, realWidth, realHeight).hashCode()

    override fun toString(): String =
        "FileThumbnail(url='$plainUrlValue', maxWidth=$maxWidth, maxHeight=$maxHeight, realWidth=$realWidth, realHeight=$realHeight)"

    private companion object {
        /**
         * A missing or non-primitive value gives 0, and so does one whose asInt throws, such as
         * "abc".
         */
        fun JsonObject.int(key: String): Int =
            get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() } ?: 0

        /**
         * Any primitive is taken as its text, so a numeric url of 5 becomes "5"; a missing value
         * or JSON null gives the empty string.
         */
        fun JsonObject.intOrString(key: String): String =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    }
}
