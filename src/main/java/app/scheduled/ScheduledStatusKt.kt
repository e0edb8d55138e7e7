/*
 * Maps each scheduled status one-to-one onto a send status, with PENDING shown as SCHEDULED.
 */
package app.scheduled

import app.message.SendStatus

internal fun ScheduledStatus.toSendStatus(): SendStatus {
    return when (this) {
        ScheduledStatus.PENDING -> SendStatus.SCHEDULED
        ScheduledStatus.SENT -> SendStatus.SUCCEEDED
        ScheduledStatus.FAILED -> SendStatus.FAILED
        ScheduledStatus.CANCELED -> SendStatus.CANCELED
    }
}
