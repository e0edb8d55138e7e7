/*
 * Holds what the confirm screen shows. isLoading starts true, provider starts from SampleData, and
 * slot spans two now() readings until the booking loads.
 */
package app.appointments.confirm

import app.fixtures.SampleData
import app.model.Appointment
import app.model.Provider
import app.core.base.ViewState
import datetime.ZonedDateTimeValue

data class ConfirmViewState(
    val isLoading: Boolean = true,
    val isConfirming: Boolean = false,
    val provider: Provider = SampleData.createProvider(),
    val slot: Appointment.Slot = Appointment.Slot(ZonedDateTimeValue.now()..ZonedDateTimeValue.now(), null),
) : ViewState
