/*
 * Holds a language code and a country code as a value type. Equality compares both fields in turn,
 * and the hash uses the same two fields.
 */
package app.common

class LocaleData(
    private val languageCode: String,
    private val countryCode: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is LocaleData) {
            return false
        } else if (this.languageCode != other.languageCode) {
            return false
        } else if (this.countryCode != other.countryCode) {
            return false
        }

        return true
    }

    /**
     * Combines both codes, so instances that are equal also hash equally.
     */
    override fun hashCode(): Int = languageCode.hashCode() * 31 + countryCode.hashCode()

    override fun toString(): String = "Locale(languageCode=$languageCode, countryCode=$countryCode)"
}
