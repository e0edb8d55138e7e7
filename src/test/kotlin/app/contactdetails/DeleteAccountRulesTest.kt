/*
 * Drives DeleteAccountViewModel through user actions and reads its state after each one.
 */
package app.contactdetails

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The delete button waits for a password of at least four characters; the reason is kept for the
 * request.
 */
class DeleteAccountRulesTest {

    @Test
    fun deletingNeedsAPasswordOfFourCharacters() {
        val viewModel = DeleteAccountViewModel()
        viewModel.onUserAction(DeleteAccountUserAction.ReasonChanged("moving away"))
        // Three characters is one short, so canDelete stays false. The fourth character enables
        // it.
        viewModel.onUserAction(DeleteAccountUserAction.PasswordChanged("abc"))
        assertFalse(viewModel.state.value.canDelete)
        viewModel.onUserAction(DeleteAccountUserAction.PasswordChanged("abcd"))
        assertTrue(viewModel.state.value.canDelete)
        // Changing the password leaves the reason entered earlier in the state.
        assertEquals("moving away", viewModel.state.value.reasonForDeletion)
    }
}
