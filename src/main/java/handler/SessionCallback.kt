package handler

/**
 * Told what became of a closed session.
 */
interface SessionCallback
