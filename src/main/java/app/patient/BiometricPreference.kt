package app.patient

import api.responses.PreferenceResponse

/**
 * Whether biometric sign-in is on, as the BiometricLogin preference stores it.
 */
internal fun PreferenceResponse.parseBiometricId(): Boolean = value
