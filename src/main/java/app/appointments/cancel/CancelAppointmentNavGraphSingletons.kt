/*
 * Holds the screen lambdas that the navigation graph registers; each reads its arguments from the
 * back-stack entry under the same keys the routes put in their argument maps.
 */
package app.appointments.cancel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.common.parseUuid

object CancelAppointmentNavGraphSingletons {

    val appointmentDetailsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry ->
            CancelReasonScreen(appointmentId = entry.arguments!!.getString("id")!!.parseUuid())
        }

    /**
     * Both arguments must be present: the double-bang calls throw if the bundle or appointment id
     * is missing, and the String cast throws on a null reason code.
     */
    val cancelAppointmentScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry ->
            val appointmentId = entry.arguments!!.getString("appointmentId")!!
            val cancellationReasonCode = entry.arguments!!.getString("cancellationReasonCode") as String
            CancelValidationScreen(appointmentId.parseUuid(), cancellationReasonCode)
        }

}
