package app.format

/**
 * Common type of the date-time formatter parts (literals, numbers, symbols, padding, signs, lists
 * and alternatives), so that parts can be nested in one another.
 */
interface Formatter
