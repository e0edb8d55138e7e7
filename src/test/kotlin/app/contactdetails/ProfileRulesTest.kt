/*
 * Checks the pure rules behind the profile and contact forms: ProfileViewState.canSave, hasChanges
 * against a loaded Patient, and ContactDetailsRules for phone and address. The fixed patient and
 * the valid state share name, birthday and gender, so any single edited field counts as a change.
 */
package app.contactdetails

import app.common.randomUuid
import app.model.Address
import app.model.Gender
import app.model.Patient
import datetime.today
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * What the profile and contact details forms accept before they can be saved.
 */
class ProfileRulesTest {

    private val birthday = LocalDate(1990, 5, 17)
    private val address = Address("1 Main St", "", "12345", "Springfield", "IL", "US")
    /**
     * Same names, birthday and gender as valid, so hasChanges starts out false.
     */
    private val patient = Patient(
        randomUuid(), "jane@example.com", "Jane", "Doe", birthday, Gender.Female, null, "555 123 4567", address,
    )
    private val valid = ProfileViewState(firstName = "Jane", lastName = "Doe", birthDate = birthday, selectedGender = Gender.Female)

    @Test
    fun profileRefusesEmptyNamesAndABirthDateNotInThePast() {
        assertTrue(valid.canSave())
        assertFalse(valid.copy(firstName = "").canSave())
        assertFalse(valid.copy(lastName = "").canSave())
        // Today is refused and yesterday is accepted, so the birth date must be strictly before
        // today.
        assertFalse(valid.copy(birthDate = LocalDate.today()).canSave())
        assertTrue(valid.copy(birthDate = LocalDate.today().minus(DatePeriod(days = 1))).canSave())
    }

    @Test
    fun profileNeedsAChangeAgainstTheLoadedPatient() {
        assertFalse(valid.hasChanges(patient))
        assertTrue(valid.copy(lastName = "Roe").hasChanges(patient))
        assertTrue(valid.copy(selectedGender = Gender.Other).hasChanges(patient))
    }

    /**
     * Only phone and address matter to ContactDetailsRules here. Email and the flags stay fixed.
     */
    private fun contact(phone: String, address: Address = this.address) =
        ContactDetailsViewState(email = "", phone = phone, address = address, canSave = false, isSaving = false)

    @Test
    fun phoneNeedsSevenDigitsAndOnlyDialCharacters() {
        // Eleven digits with plus, parentheses, hyphen and spaces pass. The next case has only
        // five digits. Letters fail even when there are enough digits.
        assertTrue(ContactDetailsRules.isPhoneValid(contact("+1 (555) 123-4567")))
        assertFalse(ContactDetailsRules.isPhoneValid(contact("555-12")))
        assertFalse(ContactDetailsRules.isPhoneValid(contact("555 123 4567 ext")))
        assertFalse(ContactDetailsRules.isPhoneValid(contact("")))
    }

    @Test
    fun addressNeedsEveryLineButTheSecond() {
        // The second address line is empty in the shared address and still passes.
        assertTrue(ContactDetailsRules.isAddressValid(contact("5551234567")))
        // A city of only whitespace counts as missing.
        assertFalse(ContactDetailsRules.isAddressValid(contact("5551234567", address.copy(city = " "))))
        assertFalse(ContactDetailsRules.isAddressValid(contact("5551234567", address.copy(zipCode = ""))))
    }
}
