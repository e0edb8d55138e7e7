/*
 * The sealed set of actions the contact details screen sends to its view model, so a when over
 * them can be exhaustive. Each field edit carries the new text; Back and Save carry nothing.
 */
package app.contactdetails

sealed interface ContactDetailsUserAction {
    data object Back : ContactDetailsUserAction
    data class PhoneChanged(val value: String) : ContactDetailsUserAction
    data class FirstLineChanged(val value: String) : ContactDetailsUserAction
    data class SecondLineChanged(val value: String) : ContactDetailsUserAction
    data class ZipCodeChanged(val value: String) : ContactDetailsUserAction
    data class CityChanged(val value: String) : ContactDetailsUserAction
    data class AdministrativeAreaChanged(val value: String) : ContactDetailsUserAction
    data object Save : ContactDetailsUserAction
}
