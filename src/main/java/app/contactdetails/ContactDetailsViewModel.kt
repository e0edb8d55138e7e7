/*
 * Drives the contact-details edit screen. On creation it loads the patient and copies the email,
 * phone and address into the view state, and each user action then updates that state. Field edits
 * go through validatesState, which recomputes canSave against the loaded patient. Save copies the
 * edited phone and address onto the patient, marks the state as saving and sends the patient to
 * the update source. The save result clears isSaving and either navigates away or emits an error
 * event.
 */
package app.contactdetails

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.ApiResult
import app.data.source.ImportHandler
import app.data.source.UpdateSource
import app.model.Patient
import app.navigation.Route
import app.task.execute
import app.telemetry.AnalyticsTracker
import org.koin.core.component.inject

class ContactDetailsViewModel : BaseViewModel<ContactDetailsViewState, ContactDetailsUserAction, UiEvent>(ContactDetailsViewState()) {

    private val patientStore: ImportHandler by inject()
    private val updateUseCase: UpdateSource by inject()
    private val analyticsTracker: AnalyticsTracker by inject()

    /**
     * Set only in onPatientLoaded. A save before loading finishes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var patient: Patient

    init {
        // The load starts as soon as the view model is built and is bound to its scope. The
        // callback gets the result as its receiver, which is why it passes this.
        execute(patientStore, viewModelScope.coroutineContext) { onPatientLoaded(this) }
    }

    override fun dispatch(action: ContactDetailsUserAction) {
        when (action) {
            ContactDetailsUserAction.Back -> navigate(Route.NavRoute())

            is ContactDetailsUserAction.PhoneChanged -> {
                // Every field edit goes through validatesState rather than updateState, so canSave
                // is recomputed on each change.
                validatesState { copy(phone = action.value) }
            }

            is ContactDetailsUserAction.FirstLineChanged -> {
                validatesState { copy(address = address.copy(firstLine = action.value)) }
            }

            is ContactDetailsUserAction.SecondLineChanged -> {
                validatesState { copy(address = address.copy(secondLine = action.value)) }
            }

            is ContactDetailsUserAction.ZipCodeChanged -> {
                validatesState { copy(address = address.copy(zipCode = action.value)) }
            }

            is ContactDetailsUserAction.CityChanged -> {
                validatesState { copy(address = address.copy(city = action.value)) }
            }

            is ContactDetailsUserAction.AdministrativeAreaChanged -> {
                validatesState { copy(address = address.copy(administrativeArea = action.value)) }
            }

            ContactDetailsUserAction.Save -> save()
        }
    }

    private fun onPatientLoaded(result: ApiResult<Patient>) {
        patient = result.data!!
        // Plain updateState leaves canSave false here. The copied values equal the patient's, so
        // validation would give false anyway.
        updateState { copy(email = patient.email, phone = patient.phoneNumber, address = patient.address) }
    }

    private fun save() {
        val updatedPatient = patient.copy(
            phoneNumber = state.value.phone,
            address = state.value.address
        )
        analyticsTracker.trackEvent("update-contact-details")
        // isSaving stays true until onSaveResult runs. The analytics event is tracked before the
        // request, whatever its outcome.
        updateState { copy(isSaving = true) }
        updateUseCase.execute(updatedPatient, viewModelScope.coroutineContext) { onSaveResult(this) }
    }

    private fun onSaveResult(result: ApiResult<Unit>) {
        updateState { copy(isSaving = false) }
        // Data and error are checked separately, so a result carrying both would navigate and also
        // emit an error event.
        if (result.data != null) {
            navigate(Route.NavRoute())
        }
        val exception = result.error
        if (exception != null) {
            emitEvent(UiEvent.ErrorEvent(exception.error))
        }
    }

    // Saving is enabled only when the phone or the address differs from the patient's and both are valid.
    private fun validatesState(reducer: ContactDetailsViewState.() -> ContactDetailsViewState) = updateState {
        val newState = reducer()
        // For example, changing only the phone (to a valid number) enables saving.
        newState.copy(canSave = ::patient.isInitialized && (newState.phone != patient.phoneNumber || newState.address != patient.address) && ContactDetailsRules.isPhoneValid(newState) && ContactDetailsRules.isAddressValid(newState))
    }
}
