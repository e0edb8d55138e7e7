/*
 * Callback for upload progress: MultipartBody calls it after each chunk has reached the sink.
 */
package app.upload

/**
 * Told how far an upload's body has been written.
 */
fun interface ProgressListener {
    fun onProgress(bytesSent: Long, totalBytesSent: Long, totalBytesToSend: Long)
}
