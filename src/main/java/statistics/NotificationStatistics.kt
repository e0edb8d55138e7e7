/*
 * Sends the same payload as SdkStatistics, but to the notification statistics endpoint.
 */
package statistics

import app.endpoint.ApiEndpoint

internal class NotificationStatistics(
    deviceId: String,
    stats: Collection<Any>,
) : SdkStatistics(deviceId, stats) {
    override val url: String get() = ApiEndpoint.NOTIFICATION_STATISTICS.url(true)
}
