/*
 * Pairs a thumbnail URI with its width and height.
 */
package chat.message

import app.common.Uri2 as Uri

data class Thumbnail(val url: Uri, val size: Size) {
    data class Size(val width: Int, val height: Int)
}
