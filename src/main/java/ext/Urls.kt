/*
 * Returns the thumbnail URL cut at its first '?', so "a/b.png?x=1" becomes "a/b.png".
 */
package ext

import chat.message.Thumbnail

fun Thumbnail.stripQuery(): String {
    var urlString = url.toString()
    val q = '?'
    val endIndex = urlString.indexOf(q)
    if (endIndex != -1) urlString = urlString.substring(0, endIndex)
    return urlString
}
