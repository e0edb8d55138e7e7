/*
 * Error data shown to users: string-resource texts, an optional underlying cause, and a name
 * beside the groupId and code.
 */
package errors

import app.resources.StringRes

/**
 * An error the user is shown and confirms: a title and a description, identified by groupId plus
 * code (e.g. GEN-1).
 */
interface ConfirmError {
    val code: Int
    val title: StringRes
    val description: StringRes
    val cause: Throwable?
    val groupId: String
    val name: String
}
