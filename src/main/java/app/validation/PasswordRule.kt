/*
 * The checks a password must pass; the entry order is the order in which they are checked.
 */
package app.validation

/**
 * The rules a new password is checked against, in check order.
 */
enum class PasswordRule {
    AtLeastEightCharacters,
    AtLeastOneDigit,
    AtLeastOneUppercase,
    AtLeastOneLowercase,
    AtLeastOneSpecialCharacter
}
