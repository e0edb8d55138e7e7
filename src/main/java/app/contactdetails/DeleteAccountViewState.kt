/*
 * Delete-account screen state; deletion stays disabled until a long enough password arrives.
 */
package app.contactdetails

import app.core.base.ViewState

data class DeleteAccountViewState(
    val reasonForDeletion: String = "",
    val password: String = "",
    val canDelete: Boolean = false,
    val isDeleting: Boolean = false
) : ViewState
