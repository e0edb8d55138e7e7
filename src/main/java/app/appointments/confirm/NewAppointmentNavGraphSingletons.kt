/*
 * Holds one content lambda per booking destination. Each lambda receives the NavBackStackEntry and
 * passes it to its screen's content composable. instance is the single shared holder, so the same
 * lambda objects are reused. confirmScreen sits outside the holder and passes a booking id
 * straight to ConfirmScreen.
 */
package app.appointments.confirm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.common.Uuid

/**
 * The contents of the booking graph's destinations.
 */
internal class NewAppointmentNavGraphSingletons {
    val placeholderScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { PlaceholderScreenContent(it) }
    val bookingScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { BookingScreenContent(it) }
    val detailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { DetailScreenContent(it) }
    val summaryScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { SummaryScreenContent(it) }

    companion object {
        /**
         * Created when the companion object is first used.
         */
        val instance = NewAppointmentNavGraphSingletons()
    }
}

@Composable
internal fun confirmScreen(id: Uuid) = ConfirmScreen(bookingId = id)
