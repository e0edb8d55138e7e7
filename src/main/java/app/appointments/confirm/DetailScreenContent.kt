/*
 * Reads the required bookingId navigation argument, parses it with parseUuid and renders
 * SlotScreen for that id; either `!!` throws if the argument is missing.
 */
package app.appointments.confirm

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.common.parseUuid

@Composable
internal fun DetailScreenContent(entry: NavBackStackEntry) {
    val bookingId =
        entry.arguments!!
            .getString("bookingId")!!
            .parseUuid()

    SlotScreen(bookingId = bookingId)
}
