/*
 * User actions for the category step: pick a visit reason, go back, or close.
 */
package app.appointments.confirm

import app.model.Appointment

sealed class CategoryAction {
    data class SelectCategory(val category: Appointment.VisitReason) : CategoryAction()
    data object Back : CategoryAction()
    data object Close : CategoryAction()
}
