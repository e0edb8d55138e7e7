package app.jalletia

/**
 * User actions handled by JalleTiaViewModel.handleAction.
 */
sealed class Action {
    data object Back : Action()

    data object OpenZoomStorePage : Action()
}
