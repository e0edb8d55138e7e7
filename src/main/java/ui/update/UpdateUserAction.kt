/*
 * Declares the update screen's user actions as an enum.
 */
package ui.update

/**
 * The update screen's only action: open the update page.
 */
enum class UpdateUserAction {
    UpdateNow,
}
