/*
 * Inputs HomeViewModel handles: TabSelected carries an index into HomeViewState.items;
 * DialogDismissed clears showDialog.
 */
package home

sealed interface HomeUserAction {
    /**
     * The app came to the foreground with the home screen shown.
     */
    data object ScreenStarted : HomeUserAction

    data class TabSelected(val index: Int) : HomeUserAction

    data object DialogDismissed : HomeUserAction
}
