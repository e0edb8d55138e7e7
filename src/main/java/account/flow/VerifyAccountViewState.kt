/*
 * The e-mail is empty by default. VerifyAccountContentState below is another name for the same
 * class.
 */
package account.flow

import app.core.base.ViewState

/**
 * @property [email] the address the verification e-mail was sent to
 */
data class VerifyAccountViewState(
    val email: String = "",
) : ViewState

typealias VerifyAccountContentState = VerifyAccountViewState
