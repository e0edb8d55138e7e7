/*
 * The two possible outcomes of asking the user for a permission.
 */
package permissions

/**
 * The user's answer to a permission request.
 */
enum class PermissionResult {
    Granted,
    Denied,
}
