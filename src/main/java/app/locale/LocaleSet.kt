/*
 * Gives indexed read access to the locale items; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package app.locale

/**
 * The system locales in preference order.
 */
class LocaleSet(private val items: List<LocaleItem>) {
    operator fun get(index: Int): LocaleItem = items[index]
}
