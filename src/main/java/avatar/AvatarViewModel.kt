/*
 * View model of the avatar step. An upload copies the picked image into a cache file and sends it
 * with the current session's patient id, and then shows the returned avatar URL. Every failure
 * becomes an error event and leaves the state as it was. Done and Back only navigate.
 */
package avatar

import android.content.Context
import android.net.Uri
import app.auth.di.currentScope
import app.auth.di.uuidQualifier
import app.common.Uri2
import app.common.Uuid
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.navigation.Route
import app.patient.PatientFetcher
import app.storage2.FilePath
import com.renletro.core.error.ErrorException
import com.renletro.core.GenericError
import home.HomeRoute
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject

/**
 * Onboarding's profile photo: the picked image is uploaded as the patient's avatar, and Done
 * leaves the first-use flow for home.
 */
class AvatarViewModel : BaseViewModel<AvatarState, AvatarUserAction, UiEvent>(AvatarState()) {
    /**
     * The context is injected through Koin and is used only to reach the cache directory and the
     * content resolver.
     */
    private val context: Context by inject()

    override fun onUserAction(action: AvatarUserAction) {
        when (action) {
            is AvatarUserAction.UploadAvatar -> uploadAvatar(action.url)
            AvatarUserAction.Done -> navigate(HomeRoute.create())
            AvatarUserAction.Back -> navigate(Route.NavRoute())
        }
    }

    private fun uploadAvatar(image: Uri2) {
        viewModelScope.launch {
            try {
                // Without a signed-in scope this throws IllegalStateException, which the generic
                // catch reports as an Unknown error.
                val scope = checkNotNull(currentScope())
                val patientId = scope.get<Uuid>(uuidQualifier())
                // The copy does disk and content-provider I/O, so it runs off the main thread.
                val file = withContext(Dispatchers.IO) { copyToCache(image) }
                val patient = scope.get<PatientFetcher>().uploadAvatar(patientId, file)
                // The state changes only after the upload succeeds, and it takes the URL the
                // server returned.
                updateState { copy(avatarUrl = patient.avatarUrl) }
            } catch (e: ErrorException) {
                sendEvent(UiEvent.ErrorEvent(e.toUserMessage()))
            } catch (e: Exception) {
                sendEvent(UiEvent.ErrorEvent(GenericError.Unknown(e)))
            }
        }
    }

    /**
     * The picker hands over a content or file address; the upload reads a file, so the image is
     * copied into the cache first.
     */
    private fun copyToCache(image: Uri2): FilePath {
        // The file name is fixed, so each new pick overwrites the previous copy.
        val target = File(context.cacheDir, "avatar_upload")
        // When the provider gives no stream, this throws, and the upload ends as an Unknown error.
        val input = checkNotNull(context.contentResolver.openInputStream(Uri.parse(image.toString())))
        // Both streams are closed even when the copy fails partway.
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return FilePath(target)
    }
}
