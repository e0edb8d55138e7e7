/*
 * Pure checks on ContactDetailsViewState that only read its fields.
 */
package app.contactdetails

/**
 * What the contact details form accepts before it can be saved.
 */
internal object ContactDetailsRules {

    private const val MIN_PHONE_DIGITS = 7

    /**
     * A phone number is digits, optionally led by '+', with spaces, dashes, dots or brackets
     * between them, and at least seven digits in all.
     */
    fun isPhoneValid(state: ContactDetailsViewState): Boolean {
        // Example: "+1 (555) 123-4567" loses its leading + and passes with 11 digits. "+" alone
        // leaves an empty body and fails, and a second + fails the character test.
        val phone = state.phone.trim()
        val body = phone.removePrefix("+")
        return body.isNotEmpty() &&
            body.all { it.isDigit() || it in " -.()" } &&
            body.count { it.isDigit() } >= MIN_PHONE_DIGITS
    }

    /**
     * The first line, zip code, city and administrative area are required; the second line is
     * optional.
     */
    fun isAddressValid(state: ContactDetailsViewState): Boolean = with(state.address) {
        // isNotBlank rejects fields that hold only whitespace.
        firstLine.isNotBlank() && zipCode.isNotBlank() && city.isNotBlank() && administrativeArea.isNotBlank()
    }
}
