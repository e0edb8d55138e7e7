/*
 * Defines the clinic errors as a sealed set of singletons. Each one carries a fixed code plus
 * title and description string resources, and all of them fill in the rest of ConfirmError the
 * same way.
 */
package com.renletro.healthcare.domain.errors

import app.resources.IntValue
import app.resources.StringRes
import app.resources.toStringRes
import com.renletro.dreemhealth.R
import errors.ConfirmError

/**
 * Errors of the clinic calls; group "HC", e.g. SlotAlreadyBooked reports as HC-2.
 */
sealed class HealthcareError(
    override val code: Int,
    override val title: StringRes,
    override val description: StringRes,
) : ConfirmError {

    override val groupId: String = "HC"

    /**
     * Comes from the runtime class, so each case reports its own name, for example
     * "SlotAlreadyBooked". Data objects are named classes, so simpleName is not null here.
     */
    override val name: String = this::class.simpleName!!

    /**
     * None of these errors wraps an exception.
     */
    override val cause: Throwable? = null

    /** The profile of the signed-in user does not exist (404 on profile/patient/{id}/). */
    data object PatientNotFound : HealthcareError(
        code = 1,
        title = IntValue(R.string.healthcare_patient_not_found_title).toStringRes(),
        description = IntValue(R.string.healthcare_patient_not_found_description).toStringRes()
    )

    /** Someone else booked the slot first. */
    data object SlotAlreadyBooked : HealthcareError(
        code = 2,
        title = IntValue(R.string.healthcare_slot_already_booked_title).toStringRes(),
        description = IntValue(R.string.healthcare_slot_already_booked_description).toStringRes()
    )
}
