/*
 * Reads the required bookingId navigation argument, parses it with parseUuid and passes it to
 * confirmScreen as id; either `!!` throws if the argument is missing.
 */
package app.appointments.confirm

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.common.parseUuid

@Composable
internal fun SummaryScreenContent(entry: NavBackStackEntry) {
    val bookingId =
        entry.arguments!!
            .getString("bookingId")!!
            .parseUuid()

    confirmScreen(
        id = bookingId,
    )
}
