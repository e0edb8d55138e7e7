/*
 * Holds what the contact-details screen shows: the editable phone and address, the email, and
 * flags for whether saving is allowed or in progress.
 */
package app.contactdetails

import app.core.base.ViewState
import app.model.Address

data class ContactDetailsViewState(
    val email: String,
    val phone: String,
    val address: Address,
    val canSave: Boolean,
    val isSaving: Boolean,
) : ViewState {

    /**
     * Initial state has empty fields, country US, and nothing savable or saving.
     */
    internal constructor() : this(
        email = "",
        phone = "",
        address = Address(
            firstLine = "",
            secondLine = "",
            city = "",
            zipCode = "",
            administrativeArea = "",
            country = "US",
        ),
        canSave = false,
        isSaving = false
    )
}
