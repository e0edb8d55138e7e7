/*
 * Groups security and tutorial flags into one settings value.
 */
package app.model

data class Settings(
    val security: Security2,
    val tutorial: Tutorial
) {
    data class Security2(
        val hasEnabledBiometricId: Boolean?
    )

    data class Tutorial(
        val hasSeenJoinCall: Boolean,
        val hasSeenDocuments: Boolean
    )
}
