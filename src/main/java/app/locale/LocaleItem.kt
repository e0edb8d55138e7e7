/*
 * Wraps a Locale so that items compare, hash and print by the language tag from
 * ConnectionInfo.toLanguageTag; the string constructor and the companion default both go through
 * the handler returned by DisconnectedState.getHandler().
 */
package app.locale

import java.util.Locale

class LocaleItem(locale: Locale) {
    private val locale: Locale = locale

    constructor(tag: String) : this(DisconnectedState.getHandler().resolve(tag))

    public final fun getLocale(): Locale {
        return this.locale
    }

    public final fun getTag(): String {
        return ConnectionInfo.toLanguageTag(this.locale)
    }
    /**
     * Two distinct Locale objects with the same tag count as equal, which matches the tag-based
     * hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null) {
            if (other !is LocaleItem) {
                return false
            }
            if (this === other) {
                return true
            }
            return getTag() == other.getTag()
        }
        return false
    }

    override fun hashCode(): Int {
        return getTag().hashCode()
    }

    override fun toString(): String {
        return getTag()
    }

    companion object {
        /**
         * The first entry of the handler's current locale set.
         */
        val default: LocaleItem
            get() = DisconnectedState.getHandler().getLocales().get(0)
    }
}
