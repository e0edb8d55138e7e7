/*
 * Holds drawable resource ids as Ints, not loaded images.
 */
package images

import com.renletro.dreemhealth.R

/**
 * The illustrations the UI kit's dialogs show.
 */
object Images {
    val BiometricLogin = R.drawable.img_biometric_login
}
