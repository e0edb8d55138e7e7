package api.requests

import app.model.Settings
import datetime.ZonedDateTimeValue

// Each seen tutorial is reported with the current time as its "seen at" timestamp.
fun Settings.Tutorial.toPatientRequest2(): PatientTutorialRequest {
    // Each flag calls now() separately, so the two timestamps can differ slightly.
    return PatientTutorialRequest(
        if (hasSeenDocuments) ZonedDateTimeValue.now().toString() else null,
        if (hasSeenJoinCall) ZonedDateTimeValue.now().toString() else null
    )
}
