/*
 * A plain two-value direction with no attached codes or ordering logic.
 */
package app.chat2

/**
 * The direction a list is sorted in.
 */
enum class SortOrder {
    ASC,
    DESC,
}
