/*
 * Password strength levels, ordered so that enum comparison ranks them.
 */
package app.validation

/**
 * Declared from weakest to strongest, so the entries compare by strength.
 */
enum class PasswordStrength {
    Weak,
    Average,
    Strong
}
