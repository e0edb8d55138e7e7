package app.model

data class Settings(
    val security: Security,
    val tutorial: Tutorial
) {
    data class Security(
        val hasEnabledBiometricId: Boolean?
    )

    data class Tutorial(
        val hasSeenJoinCall: Boolean,
        val hasSeenDocuments: Boolean
    )
}
