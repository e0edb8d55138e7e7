/*
 * Builds multipart form request bodies for uploading a file. createMultipartBody fills two
 * parallel lists, one header per part in the same order: first each text form field, then the file
 * itself with a MIME type guessed by detectMimeType, then one text part per thumbnail size. The
 * lists, the boundary and the progress listener are handed to MultipartBody.
 */
package app.network

import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Headers as t_2
import okhttp3.RequestBody as A_2
import logging.Logger2
import app.upload.MultipartBody
import app.upload.ProgressListener
import app.util.UrlUtils
import com.sendbird.android.exception.SendbirdException
import java.io.File
import java.io.IOException

/**
 * A non-empty given type is returned unchanged; otherwise the type is guessed by opening a
 * connection on the file's URL. An IOException is rethrown wrapped with code 800220.
 */
fun File.detectMimeType(mimeType: String?): String {
    return try {
        if (!mimeType.isNullOrEmpty()) {
            mimeType
        } else {
            // Let the URL connection guess the content type of the file
            val connection = toURI().toURL().openConnection()
            val contentType = connection.contentType
            connection.getInputStream().close()
            contentType
        }
    } catch (e: IOException) {
        throw SendbirdException(e, 800220)
    } catch (e: StringIndexOutOfBoundsException) {
        // Fall back to a generic binary type
        "application/octet-stream"
    }
}

fun File.createMultipartBody(
    form: Map<String, String>,
    fieldFilename: String,
    thumbnails: List<Pair<Number, Number>>?,
    boundary: String?,
    progressListener: ProgressListener?
): A_2 {
    val headers: MutableList<t_2?> = ArrayList<t_2?>()
    val parts: MutableList<A_2> = ArrayList<A_2>()

    // Detect MIME type for file
    val mimeType = detectMimeType(null)
    val fileMediaType = mimeType.toMediaType()

    // Plain text media type for normal fields
    val textMediaType = "text/plain".toMediaType()

    // Add normal form fields
    for (entry in form.entries) {
        headers.add(
            headersOf("Content-Disposition", "form-data; name=\"" + entry.key + "\"")
        )
        // Every form value is sent as text/plain.
        parts.add(entry.value.toRequestBody(textMediaType))
    }

    // Debug log
    Logger2.e("File: " + this)
    Logger2.e("Mime: " + mimeType)

    // Add file field
    headers.add(
        headersOf(
            "Content-Disposition",
            "form-data; name=\"" + fieldFilename + "\"; filename=\"" + UrlUtils.encode(this.name) + "\"",
            "Content-Transfer-Encoding",
            "binary"
        )
    )
    parts.add(this.asRequestBody(fileMediaType))

    // Add thumbnails (if any)
    run {
        if (thumbnails != null) {
            var i = 0
            for (size in thumbnails) {
                // Thumbnail fields are numbered from 1. For sizes [(200, 150.7)], the part is
                // named thumbnail1 with body "200,150", because toInt drops the fraction.
                val index = i + 1
                // Header with only thumbnail index
                headers.add(
                    headersOf(
                        "Content-Disposition", "form-data; name=\"thumbnail" + index + "\""
                    )
                )
                val width = size.first.toInt()
                val height = size.second.toInt()
                parts.add("$width,$height".toRequestBody(textMediaType))
                i = index
            }
        }
    }

    // A null boundary or listener from the caller is passed on unchanged.
    return MultipartBody(headers, parts, boundary, progressListener)
}
