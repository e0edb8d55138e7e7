/*
 * Converts booking API types into the Appointment and Provider domain models. The booking mapper
 * passes its visit reason to the visit-reason mapper and its provider to the provider mapper,
 * which in turn maps each accepted payer. Start and end time strings become date ranges through
 * toDateTime.
 */
package api.responses

import app.booking.graphql.SlotsQuery
import app.common.parseUri
import app.common.parseUuid
import app.common.randomUuid
import app.model.Appointment
import app.model.Provider
import booking.VisitReasonType
import datetime.toDateTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Throws if the booking has no state, because state is force-unwrapped; the id string goes through
 * parseUuid.
 */
internal fun booking.Booking.toDomainRecord(): Appointment.Booking {
    // A slot is built only when both start and end times are present, and its provider list stays
    // null because a booking carries a single provider.
    return Appointment.Booking(
        id = id.parseUuid(),
        payerId = payer?.aperoPayerId,
        stateId = state!!.key,
        visitReason = visitReason.visitReason.toDomainReminder(),
        provider = provider?.provider?.toDomainGroup(),
        slot = if (startTime == null || endTime == null) null else Appointment.Slot(
            dateRange = startTime.toDateTime()..endTime.toDateTime(),
            availableProviders = null,
        )
    )
}

internal fun booking.Provider.PayersList.toDomainEntry() = Provider.Payer(
    id = aperoPayerId,
    name = name,
)

/**
 * Null payer or state lists map to empty lists, but a null entry inside either list throws at the
 * force unwrap; a missing title becomes an empty string.
 */
internal fun booking.Provider.toDomainGroup() = Provider(
    id = id.parseUuid(),
    canvasId = identifiers.canvas,
    firstName = firstName,
    lastName = lastName,
    title = title.orEmpty(),
    avatarUrl = avatar?.parseUri(),
    authorizedPayersOnly = payersList?.map { it!!.toDomainEntry() }.orEmpty(),
    states = states?.map { it!!.key }.orEmpty(),
)

// Slots only carry provider canvas ids, so the remaining provider fields stay blank.
internal fun SlotsQuery.Slot.toDomainBatch() = Appointment.Slot(
    dateRange = startTime.toDateTime()..endTime.toDateTime(),
    availableProviders = availableProvidersCanvasId.map { id ->
        Provider(
            id = randomUuid(),
            canvasId = id,
            firstName = "",
            lastName = "",
            title = "",
            avatarUrl = null,
            authorizedPayersOnly = listOf(),
            states = listOf()
        )
    }
)

/**
 * The API duration is read as minutes, so a value of 30 becomes a 30-minute Duration.
 */
internal fun VisitReasonType.toDomainReminder() = Appointment.VisitReason(
    id = id.parseUuid(),
    key = key,
    name = name,
    duration = duration.toDuration(DurationUnit.MINUTES),
)
