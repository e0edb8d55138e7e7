/*
 * Describes a named image by its original URL and its thumbnail variants.
 */
package chat.message

import app.common.Uri2 as Uri

data class Image(val name: String, val originalUrl: Uri, val thumbnails: List<Thumbnail>)
