package app.network

import okhttp3.Response

/**
 * Time from sending the request to receiving the response headers; negative if the clocks disagree.
 */
fun Response.getDuration(): Long {
    return receivedResponseAtMillis - sentRequestAtMillis
}
