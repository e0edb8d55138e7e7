// Stands in for the chat SDK's public com.sendbird.android.message.ThumbnailSize: a thumbnail size a
// file message asks the server to make, as a bounding box.
package com.sendbird.android.message

import com.google.gson.annotations.SerializedName

data class ThumbnailSize(
    @SerializedName("max_width") val maxWidth: Int,
    @SerializedName("max_height") val maxHeight: Int,
)
