/*
 * Identifies a message author by name, with an optional avatar URI.
 */
package chat.message

import app.common.Uri2 as Uri

data class Sender(val name: String, val avatarUrl: Uri?)
