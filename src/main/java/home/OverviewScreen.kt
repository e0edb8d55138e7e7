package home

import androidx.compose.runtime.Composable
import app.appointments.AppointmentsScreen

/**
 * The first home tab: the patient's upcoming and past appointments.
 */
@Composable
fun OverviewScreen() = AppointmentsScreen()
