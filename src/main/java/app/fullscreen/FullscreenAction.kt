/*
 * Close and Share are single objects typed as FullscreenUserAction, and the companion re-exposes
 * them, so both ways of reaching them give the same instances.
 */
package app.fullscreen

/**
 * What the full-screen viewer does: close the viewer, or share the shown attachment (downloading it
 * first when needed).
 */
sealed interface FullscreenAction {
    data object Close : FullscreenUserAction

    data object Share : FullscreenUserAction
}

/**
 * The actions under the names the screen sends them by; each one is the [FullscreenAction] of the
 * same name.
 */
sealed interface FullscreenUserAction : FullscreenAction {
    companion object {
        /**
         * Same object as FullscreenAction.Close.
         */
        val Close: FullscreenUserAction = FullscreenAction.Close
        val Share: FullscreenUserAction = FullscreenAction.Share
    }
}
