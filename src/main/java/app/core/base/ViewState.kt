package app.core.base

/**
 * Marker for the state a screen draws; every screen's state data class implements it.
 */
interface ViewState
