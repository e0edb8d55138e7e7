package app.validation

/**
 * Validates  email addresses
 */
internal class EmailValidator {
    /**
     * At least one dot extension must follow the domain, so an address like user@host never
     * matches.
     */
    private val emailPattern = Regex(
        /*
        [a-zA-Z\d+._%\-]{1,256}
        local-part

        [a-zA-Z\d][a-zA-Z\d\-]{0,64}
        domain

        (\.[a-zA-Z\d][a-zA-Z\d\-]{0,25})+
        extension
         */
        "[a-zA-Z\\d+._%\\-]{1,256}@[a-zA-Z\\d][a-zA-Z\\d\\-]{0,64}(\\.[a-zA-Z\\d][a-zA-Z\\d\\-]{0,25})+"
    )

    /**
     * Determines if the given email address is valid
     *
     * @param email  the email address to check
     */
    fun isValid(email: String): Boolean = emailPattern.matches(email)
}
