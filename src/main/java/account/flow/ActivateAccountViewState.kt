/*
 * Holds the immutable account-activation screen state: email, both password entries, whether they
 * match, the password check result, whether the user may proceed, and loading; secondary
 * constructors build starting states.
 */
package account.flow

import app.validation.ActivateAccountContract
import app.core.base.ViewState

data class ActivateAccountViewState(
    val email: String,

    val password1: String,
    val password2: String,
    val passwordsMatching: Boolean,
    val passwordResult: ActivateAccountContract.PasswordResult?,

    val canGoNext: Boolean,

    val isLoading: Boolean

) : ViewState {

    /**
     * Starting state for a known email: empty passwords count as matching, with no check result
     * yet, and proceeding and loading both off.
     */
    constructor(email: String): this(
        email,
        "",
        "",
        true,
        null,
        false,
        false
    )

    /**
     * Same starting state as above, with an empty email.
     */
    constructor(): this(
        "",
        "",
        "",
        true,
        null,
        false,
        false
    )
}
