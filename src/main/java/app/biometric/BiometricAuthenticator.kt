package app.biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.renletro.core.ui.ProxyActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import androidx.core.content.ContextCompat
import com.renletro.dreemhealth.R

/**
 * Handles biometric authentication using AndroidX Biometric API.
 */
class BiometricAuthenticator(
    private val context: Context,
) {
    private val biometricManager = BiometricManager.from(context)
    /**
     * The value 255 is passed both to the prompt and to the capability check, so both use the same
     * authenticator set.
     */
    private val authenticators = 255 // BIOMETRIC_WEAK

    /**
     * Prompt user for biometric authentication from a proxy activity.
     *
     * @return true if the user successfully authenticated, false otherwise
     */
    suspend fun authenticate(): Boolean {
        // The prompt needs a FragmentActivity, so it is shown from an activity obtained for this
        // context, and the call suspends until a callback resumes it.
        return ProxyActivity.withActivity(context) { activity ->
            suspendCoroutine<Boolean> { continuation ->
                val authenticationCallback =
                    object : BiometricPrompt.AuthenticationCallback() {
                        // The prompt can report more than one outcome; only the first resumes
                        private var resumed = false

                        // suspendCoroutine throws if resumed twice, so every callback goes through
                        // this guard.
                        private fun finish(result: Boolean) {
                            if (!resumed) {
                                resumed = true
                                continuation.resume(result)
                            }
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()

                            // A rejected attempt leaves the prompt open for another try; only a
                            // success or an error ends the call.
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            super.onAuthenticationSucceeded(result)
                            finish(true)
                        }

                        override fun onAuthenticationError(
                            errorCode: Int,
                            errString: CharSequence,
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            // Errors, including a tap on the negative button or a dismissal,
                            // resolve to false, so callers cannot tell an error from a
                            // cancellation.
                            finish(false)
                        }
                    }

                val biometricPrompt =
                    BiometricPrompt(
                        activity as FragmentActivity,
                        ContextCompat.getMainExecutor(context),
                        authenticationCallback,
                    )

                val promptInfo =
                    BiometricPrompt.PromptInfo.Builder()
                        .setAllowedAuthenticators(authenticators)
                        .setTitle(context.getString(R.string.biometric_prompt_title))
                        .setNegativeButtonText(
                            context.getString(R.string.biometric_prompt_negative_button),
                        ).setConfirmationRequired(false)
                        .build()

                biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    /**
     * Check if the device supports biometric authentication
     *
     * @return if the device supports biometric authentication
     */
    fun canAuthenticate(): Boolean {
        // The result is true only for BIOMETRIC_SUCCESS; every other status, such as no hardware
        // or nothing enrolled, gives false.
        return biometricManager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS
    }
}
