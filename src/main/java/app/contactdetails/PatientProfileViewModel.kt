/*
 * Backs a profile edit screen: init loads the patient once and fills the view state, and
 * handleAction turns user actions into state changes. Field edits go through validatesState, which
 * applies a reducer and then works out canSave by comparing the result with the loaded patient.
 * Save builds an edited copy of the patient, logs which fields changed and sets isSaving. It may
 * hand a local avatar file to fileUploader, then sends the copy to patientRepository, whose
 * callback clears isSaving and then navigates or emits an error.
 */
package app.contactdetails

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.storage2.FilePath
import app.core.ApiResult
import app.model.Patient
import app.navigation.Route
import app.task.execute
import app.telemetry.AnalyticsTracker
import app.data.source.ImportHandler
import app.data.source.RemoveSource
import app.data.source.UpdateSource
import home.SettingsSection
import ext.initials
import org.koin.core.component.inject

class PatientProfileViewModel :
    BaseViewModel<ProfileViewState, ProfileUserAction, UiEvent>(
            initialState = ProfileViewState()
    ) {

    /**
     * api only records the changed-field event in saveProfile, session supplies the patient in
     * init, fileUploader takes local avatar paths, and patientRepository takes the edited patient.
     */
    private val api by inject<AnalyticsTracker>()
    private val session by inject<ImportHandler>()
    private val patientRepository by inject<UpdateSource>()
    private val fileUploader by inject<RemoveSource>()

    private lateinit var patient: Patient

    init {
        session.execute(scope.coroutineContext) {
            // patient is lateinit and set only here, so saveProfile before this
            // callback runs would throw. A null result also throws here.
            patient = data!!
            // The joined name feeds initials() in reducePatientData; the state has no field for
            // it.
            val fullName = patient.firstName + " " + patient.lastName
            updateState {
                reducePatientData(fullName)
            }
        }
    }

    private fun ProfileViewState.reduceGender(action: ProfileUserAction.GenderSelected): ProfileViewState{
        return copy(selectedGender = action.selectedGender)
    }

    private fun ProfileViewState.reduceBirthday(action: ProfileUserAction.BirthdaySelected): ProfileViewState{
        return copy(birthDate = action.date)
    }

    private fun ProfileViewState.reduceFirstName(action: ProfileUserAction.FirstNameChanged): ProfileViewState{
        return copy(firstName = action.firstName)
    }

    private fun ProfileViewState.reduceLastName(action: ProfileUserAction.LastNameChanged): ProfileViewState{
        return copy(lastName = action.lastName)
    }

    private fun ProfileViewState.reduceAvatar(action: ProfileUserAction.AvatarChanged): ProfileViewState{
        return copy(avatarUrl = action.avatarUrl)
    }

    private fun saveProfile(){
        // Snapshot of the edited fields at the moment Save is handled; later edits do not affect
        // this save.
        val changes = state.value
        // copy keeps every patient field not listed here as it was loaded.
        val entity = patient.copy(
            firstName = changes.firstName,
            lastName = changes.lastName,
            birthday = changes.birthDate,
            gender = changes.selectedGender,
            avatarUrl = changes.avatarUrl
        )
        // Each flag is true only when that field differs from the loaded patient; editing just the
        // last name gives lastname true and the other four false.
        api.trackEvent(
            "update-profile",
            mapOf(
                "firstname" to (entity.firstName != patient.firstName),
                "lastname" to (entity.lastName != patient.lastName),
                "avatar" to (entity.avatarUrl != patient.avatarUrl),
                "gender" to (entity.gender != patient.gender),
                "birthday" to (entity.birthday != patient.birthday)
            )
        )
        // isSaving is set before any request starts and is cleared only in handleSaveResult.
        updateState { markSaved() }
        // Only file-protocol avatars are passed on, as the URL text minus its "file:" prefix, so
        // "file:/tmp/a.jpg" becomes the path "/tmp/a.jpg".
        if(entity.avatarUrl?.protocol == "file") {
            fileUploader.execute(
                params = FilePath(
                    entity.avatarUrl!!.toString().removePrefix("file:")
                ),
                callback = ::handleSaveError
            )
        }
        // This runs whether or not an upload was started, and nothing here orders it after the
        // upload.
        patientRepository.execute(
            params = entity,
            context = scope.coroutineContext,
            callback = ::handleSaveResult
        )
    }

    private fun ProfileViewState.markSaved(): ProfileViewState{
        return copy(isSaving = true)
    }

    /**
     * Handles only the upload callback: a failure becomes an error event, while success does
     * nothing and isSaving is left alone.
     */
    private fun handleSaveError(result: ApiResult<Unit>) {
        val error = result.error
        if(error != null){
            emitEvent(UiEvent.ErrorEvent(error.toUserMessage()))
        }
    }

    private fun ProfileViewState.clearSaved(): ProfileViewState{
        return copy(isSaving = false)
    }

    private fun handleSaveResult(result: ApiResult<Unit>) {
        // Cleared first so the flag drops on both success and failure.
        updateState { clearSaved() }

        // A result carrying both data and an error would navigate and also emit the error.
        if (result.data != null) {
            navigate(Route.NavRoute())
        }
        val error = result.error
        if(error != null){
            emitEvent(UiEvent.ErrorEvent(error.toUserMessage()))
        }
    }

    override fun handleAction(action: ProfileUserAction){
        when (action) {
            is ProfileUserAction.AvatarChanged -> {
                // The avatar is written to state here without validation, then set again below so
                // that canSave is recomputed.
                updateState {
                    reduceAvatar(action)
                }
                validatesState {
                    reduceAvatarOnSelect(action)
                }
            }
            is ProfileUserAction.BirthdaySelected -> validatesState{
                reduceBirthday(action)
            }
            is ProfileUserAction.FirstNameChanged -> validatesState{
                reduceFirstName(action)
            }
            is ProfileUserAction.GenderSelected -> validatesState{
                reduceGender(action)
            }
            is ProfileUserAction.LastNameChanged -> validatesState{
                reduceLastName(action)
            }
            // Leaves without saving, so unsaved edits are not persisted.
            ProfileUserAction.Back -> navigate(Route.NavRoute())
            ProfileUserAction.Save -> saveProfile()
            ProfileUserAction.Settings -> navigate(SettingsSection.Route.SettingsRoute)
        }
    }

    private fun ProfileViewState.reduceAvatarOnSelect(action: ProfileUserAction.AvatarChanged): ProfileViewState {
        return copy(avatarUrl = action.avatarUrl)
    }

    private fun ProfileViewState.reducePatientData(fullName: String): ProfileViewState{
        return copy(
            avatarUrl = patient.avatarUrl,
            firstName = patient.firstName,
            lastName = patient.lastName,
            initials = fullName.initials(),
            birthDate = patient.birthday,
            selectedGender = patient.gender
        )
    }

    // Applies the reducer and recomputes whether the edited profile may be saved.
    private fun validatesState(reducer: ProfileViewState.() -> ProfileViewState) {
        updateState {
            updateAndValidate(reducer)
        }
    }

    private fun ProfileViewState.updateAndValidate(
        reducer: ProfileViewState.() -> ProfileViewState
    ): ProfileViewState {
        // The reducer runs on the current state first; canSave is then derived from that result,
        // not from the old state.
        val updatedState = reducer()
        return updatedState.copy(
            canSave = this@PatientProfileViewModel::patient.isInitialized &&
                updatedState.hasChanges(patient) && updatedState.canSave()
        )
    }
}
