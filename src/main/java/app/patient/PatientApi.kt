/*
 * Reads and writes one patient's settings over HTTP, with every path built from the userId given
 * at construction. The biometric-login flag sits in the patient's preference list and goes through
 * the preferences endpoint. Tutorial flags come from the profile itself, and fetchTutorial joins
 * both into one Settings value.
 */
package app.patient

import app.common.Uuid
import app.model.Settings
import api.requests.PreferenceRequest
import api.requests.toPatientRequest2
import api.responses.NetworkReceiver
import api.responses.PatientTutorialResponse
import api.responses.PreferenceResponse
import api.responses.toTutorialFlags
import api.responses.findByName

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PatientApi(
    private val httpClient: HttpClient,
    private val userId: Uuid,
) {
    private suspend fun fetchPreferences(): List<PreferenceResponse> {
        return httpClient.get("profile/patient/${userId}/preferences/")
            .await()
    }

    private suspend fun updatePreferences(request: PreferenceRequest?): PreferenceResponse {
        return httpClient.put("profile/patient/${userId}/preferences/") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
            .await()
    }

    suspend fun fetchTutorial(): Settings {
        // The biometric login flag is stored among the patient's preferences
        val biometricToggle = fetchPreferences()
            .findByName(NetworkReceiver.BiometricLogin)
        // When findByName returns null, the ?. call leaves hasEnabledBiometricId null instead of
        // throwing.
        val security = Settings.Security2(
            hasEnabledBiometricId = biometricToggle?.parseBiometricId()
        )
        // A second request, sent only after the preferences call has returned, reads the tutorial
        // flags from the profile endpoint.
        val tutorial = httpClient.get("profile/patient/${userId}/")
            .await<PatientTutorialResponse>()
            .toTutorialFlags()
        return Settings(
            security = security,
            tutorial = tutorial,
        )
    }

    suspend fun updateBiometricLogin(security: Settings.Security2): Settings.Security2 {
        val receiver = NetworkReceiver.BiometricLogin
        // hasEnabledBiometricId must be non-null, or !! throws NullPointerException before any
        // request is sent; the result is read back from the server's response, not echoed from the
        // input.
        val response = updatePreferences(
            PreferenceRequest(
                name = receiver.value,
                category = "app",
                value = security.hasEnabledBiometricId!!,
            )
        )
        return Settings.Security2(
            hasEnabledBiometricId = response.parseBiometricId()
        )
    }

    suspend fun updateTutorial(tutorial: Settings.Tutorial): Settings.Tutorial {
        // The reply is mapped back through toTutorialFlags, so callers get the flags the server
        // returned rather than the ones they sent.
        return httpClient.patch("profile/patient/${userId}/") {
            contentType(ContentType.Application.Json)
            setBody(tutorial.toPatientRequest2())
        }
            .await<PatientTutorialResponse>()
            .toTutorialFlags()
    }

}
