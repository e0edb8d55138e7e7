// Stands in for the chat SDK's public com.sendbird.android.params.MultipleFilesMessageCreateParams:
// what a message with several files is sent with, one UploadableFileInfo per file plus the options
// every message carries.
package com.sendbird.android.params

import com.google.gson.annotations.SerializedName
import com.sendbird.android.message.UploadableFileInfo

class MultipleFilesMessageCreateParams(
    @SerializedName("uploadable_file_info_list")
    val uploadableFileInfoList: List<UploadableFileInfo>
) : BaseMessageCreateParams() {

    override fun toString(): String =
        "MultipleFilesMessageCreateParams(uploadableFileInfoList=$uploadableFileInfoList, customType=$customType, data=$data)"
}
