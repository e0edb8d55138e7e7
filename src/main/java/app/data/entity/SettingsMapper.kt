/*
 * Maps settings between the flat row and the nested security and tutorial groups of the domain
 * model.
 */
package app.data.entity

import app.model.Settings

fun SettingsEntity.toDomain(): Settings {
    return Settings(
        security = Settings.Security2(
            hasEnabledBiometricId = hasEnabledBiometricId,
        ),
        tutorial = Settings.Tutorial(
            hasSeenJoinCall = hasSeenJoinCallTutorial,
            hasSeenDocuments = hasSeenDocumentsTutorial,
        )
    )
}

/**
 * id is fixed at 1, so every settings value mapped here shares one primary key.
 */
fun Settings.toEntity(): SettingsEntity {
    return SettingsEntity(
        id = 1,
        hasEnabledBiometricId = security.hasEnabledBiometricId,
        hasSeenJoinCallTutorial = tutorial.hasSeenJoinCall,
        hasSeenDocumentsTutorial = tutorial.hasSeenDocuments,
    )
}
