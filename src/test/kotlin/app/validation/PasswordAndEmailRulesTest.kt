/*
 * Checks ActivateAccountContract.assess and EmailValidator. assess returns the password rules met,
 * in check order, and a strength that grows with how many are met. The email validator needs a
 * local part, a domain not starting with a hyphen, and a dot extension.
 */
package app.validation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordAndEmailRulesTest {
    private val contract = ActivateAccountContract()
    private val emails = EmailValidator()

    @Test
    fun strengthFollowsTheNumberOfMetRules() {
        // With the counts in the trailing notes, two met rules give Weak, three or four give
        // Average, and all five, as in Abcdef1!, give Strong.
        assertEquals(PasswordStrength.Weak, contract.assess("").strength)
        assertEquals(PasswordStrength.Weak, contract.assess("abcdefgh").strength) // length + lower
        assertEquals(PasswordStrength.Average, contract.assess("abcdefg1").strength) // 3 rules
        assertEquals(PasswordStrength.Average, contract.assess("Abcdefg1").strength) // 4 rules
        assertEquals(PasswordStrength.Strong, contract.assess("Abcdef1!").strength)
    }

    @Test
    fun rulesAreReportedInCheckOrder() {
        // For "a1 " the length rule is not met, and the rules come out as digit, lowercase, then
        // special, with the space counting as special.
        assertEquals(
            listOf(PasswordRule.AtLeastOneDigit, PasswordRule.AtLeastOneLowercase, PasswordRule.AtLeastOneSpecialCharacter),
            contract.assess("a1 ").rules.toList()
        )
    }

    @Test
    fun specialCharacterIsAnyDefinedNonLetterNonDigit() {
        assertTrue(PasswordRule.AtLeastOneSpecialCharacter in contract.assess("_").rules)
        assertTrue(PasswordRule.AtLeastOneUppercase in contract.assess("É").rules)
        // An unassigned code point is not "defined", so it is no special character.
        assertFalse(PasswordRule.AtLeastOneSpecialCharacter in contract.assess("\u0378").rules)
    }

    @Test
    fun emailNeedsLocalPartDomainAndDotExtension() {
        assertTrue(emails.isValid("first.last+tag@mail.example.org"))
        assertFalse(emails.isValid("user@host"))
        assertFalse(emails.isValid("@example.org"))
        assertFalse(emails.isValid("user@-example.org"))
    }
}
