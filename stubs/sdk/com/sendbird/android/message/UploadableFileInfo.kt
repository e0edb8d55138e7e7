// Stands in for the chat SDK's public com.sendbird.android.message.UploadableFileInfo: one file of a
// file or multiple-files send, either a local file or the URL of a file already uploaded; once the
// file is uploaded, uploadableFileUrlInfo describes it as the send command lists it.
package com.sendbird.android.message

import com.google.gson.annotations.SerializedName
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import java.io.File

class UploadableFileInfo() {

    /** The local file to upload; null when [fileUrl] names a file already uploaded. */
    @Transient
    var file: File? = null

    @SerializedName("file_url")
    var fileUrl: String? = null

    @SerializedName("file_name")
    var fileName: String? = null

    @SerializedName("file_type")
    var fileType: String? = null

    @SerializedName("file_size")
    var fileSize: Int? = null

    @SerializedName("thumbnail_sizes")
    var thumbnailSizes: List<ThumbnailSize>? = null

    /**
     * The uploaded file; set from [fileUrl] when the file was given by URL, else once the upload
     * has finished.
     */
    @SerializedName("uploadable_file_url_info")
    var uploadableFileUrlInfo: UploadableFileUrlInfo? = null

    constructor(file: File) : this() {
        this.file = file
        this.fileName = file.name
        this.fileSize = file.takeIf { it.isFile }?.length()?.toInt()
    }

    constructor(fileUrl: String, fileName: String? = null, fileType: String? = null, fileSize: Int? = null) : this() {
        this.fileUrl = fileUrl
        this.fileName = fileName
        this.fileType = fileType
        this.fileSize = fileSize
        this.uploadableFileUrlInfo = UploadableFileUrlInfo(fileUrl, null, false, fileSize ?: 0, fileName, fileType)
    }

    override fun toString(): String =
        "UploadableFileInfo(file=$file, fileUrl=$fileUrl, fileName=$fileName, fileType=$fileType, fileSize=$fileSize, " +
            "uploadableFileUrlInfo=$uploadableFileUrlInfo)"
}
