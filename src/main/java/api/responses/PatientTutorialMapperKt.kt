/*
 * Turns tutorial seen-at timestamps into flags, where a null or empty timestamp means not seen.
 */
package api.responses

import app.model.Settings

fun PatientTutorialResponse.toTutorialFlags(): Settings.Tutorial = Settings.Tutorial(
    hasSeenJoinCall = !joinCallSeenAt.isNullOrEmpty(),
    hasSeenDocuments = !accessDocumentsSeenAt.isNullOrEmpty()
)
