package app.data.entity

import app.common.parseUuid
import app.model.Insurance
import datetime.ZonedDateTimeValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EntityMappersTest {
    private val reason = VisitReasonEntity("0b4f6c2e-2222-4a6b-9c1d-000000000002".parseUuid(), "intake", "Intake", "PT30M")
    private val start = ZonedDateTimeValue.parse("2030-05-01T09:30:00Z")

    /**
     * Only the end date varies. The booking has no provider, so that relation is null.
     */
    private fun booking(endDate: ZonedDateTimeValue?) = BookingWithRelations(
        BookingEntity("0b4f6c2e-3333-4a6b-9c1d-000000000003".parseUuid(), null, "NY", reason.id, null, start, endDate),
        reason,
        null,
    )

    @Test
    fun bookingHasASlotOnlyWhenBothDatesAreStored() {
        // With no end date there is no slot, even though a start is stored.
        assertNull(booking(endDate = null).toDomain().slot)
        val end = start.plus(minutes = 30)
        val domain = booking(end).toDomain()
        assertEquals(start..end, domain.slot!!.dateRange)
        // Mapping back must restore the same end date from the slot's range.
        assertEquals(booking(end).booking, domain.toEntity())
    }

    @Test
    fun appointmentEndsAfterItsStoredDuration() {
        val provider = ProviderEntity("0b4f6c2e-1111-4a6b-9c1d-000000000001".parseUuid(), "c", "Ada", "Lane", "MD", null,
            "[{\"id\":\"p1\",\"name\":\"Payer\"}]", "[\"NY\"]")
        val entity = AppointmentEntity("0b4f6c2e-4444-4a6b-9c1d-000000000004".parseUuid(), "Confirmed", start, "PT45M", provider.id, "")
        val domain = AppointmentWithRelations(entity, provider).toDomain()
        // The end is the start plus the stored ISO-8601 duration, here PT45M, so 45 minutes.
        assertEquals(start.plus(minutes = 45), domain.scheduledAt.dateRange.endInclusive)
        assertNull(domain.zoomUrl)
        assertEquals(entity, domain.toEntity())
        // The provider, payer list included, must map back to the identical entity.
        assertEquals(provider, domain.provider.toEntity())
    }

    @Test
    fun missingInsuranceCardsAndUnsetBiometricSurviveTheRoundTrip() {
        val insurance = InsuranceEntity(1, true, false, "Spouse", "p1", "m1", "", "")
        val domain = insurance.toDomain()
        // The relationship text maps to the enum constant of the same name.
        assertEquals(Insurance.Relationship.Spouse, domain.relationship)
        // The card fields are empty text and insuranceCardFront comes out null, yet toEntity still
        // restores the original entity.
        assertNull(domain.insuranceCardFront)
        assertEquals(insurance, domain.toEntity())
        val settings = SettingsEntity(1, null, false, true)
        assertEquals(settings, settings.toDomain().toEntity())
    }
}
