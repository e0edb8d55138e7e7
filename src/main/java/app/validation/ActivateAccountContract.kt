package app.validation

class ActivateAccountContract {

    /**
     * Reports which rules the password meets; an empty password meets none and is Weak.
     */
    fun assess(password: String): PasswordResult {
        // The set keeps rules in check order and never counts a rule twice toward strength.
        val rules = LinkedHashSet<PasswordRule>()

        // Check minimum length (8 characters)
        if (password.length >= 8) {
            rules.add(PasswordRule.AtLeastEightCharacters)
        }

        // Check for digit
        val hasDigit = password.any { it.isDigit() }
        if (hasDigit) {
            rules.add(PasswordRule.AtLeastOneDigit)
        }

        // Check for uppercase
        val hasUppercase = password.any { it.isLetter() && it.isUpperCase() }
        if (hasUppercase) {
            rules.add(PasswordRule.AtLeastOneUppercase)
        }

        // Check for lowercase
        val hasLowercase = password.any { it.isLetter() && it.isLowerCase() }
        if (hasLowercase) {
            rules.add(PasswordRule.AtLeastOneLowercase)
        }

        // Check for special character: any defined character that is neither a letter nor a digit
        val hasSpecial = password.any { !it.isLetterOrDigit() && it.isDefined() }
        if (hasSpecial) {
            rules.add(PasswordRule.AtLeastOneSpecialCharacter)
        }

        return PasswordResult(rules)
    }

    class PasswordResult(val rules: Set<PasswordRule>) {
        val strength: PasswordStrength = when {
            // Strong only when every PasswordRule entry is met.
            rules.size == PasswordRule.entries.size -> PasswordStrength.Strong
            // Three or four met rules give Average; fewer give Weak.
            rules.size in 3..<5 -> PasswordStrength.Average
            else -> PasswordStrength.Weak
        }
    }
}
