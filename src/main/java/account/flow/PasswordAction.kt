/*
 * Actions from the password setup screen: going back, going next, and an edit carrying both
 * password fields.
 */
package account.flow

sealed class PasswordAction {
    data object Back: PasswordAction() {
        override fun toString() = "Back"
    }
    data object Next: PasswordAction() {
        override fun toString() = "Next"
    }
    data class EnterPassword(
        val password1: String,
        val password2: String,
    ): PasswordAction()
}
