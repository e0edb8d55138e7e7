package app.patient

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.common.parseUuid
import app.model.Appointment
import app.network2.createApiClient
import com.renletro.core.error.ErrorException
import com.renletro.core.network.createHttpClient
import com.renletro.healthcare.domain.errors.HealthcareError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Booking over GraphQL and the appointment REST calls, against the stub server. Robolectric, as
 * Ktor's logger picks its Android form when Android classes are on the class path.
 */
@RunWith(AndroidJUnit4::class)
class AppointmentRepositoryTest {

    private lateinit var repository: AppointmentRepository

    @Before
    fun setUp() = runBlocking {
        val login = createHttpClient(server.baseUrl).post("auth/token") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("email", "jane.doe@example.com"); put("password", "Sunrise#2024") })
        }.body<JsonObject>()
        val token = login["access"]!!.jsonPrimitive.content
        // As NetworkClients.createClient adds a token to the clinic client.
        val http: HttpClient = createHttpClient(server.baseUrl).config { defaultRequest { bearerAuth(token) } }
        repository = AppointmentRepository(
            createApiClient(server.graphqlUrl), http, login["user_id"]!!.jsonPrimitive.content.parseUuid(), token,
        )
    }

    companion object {
        // One server for the class: the tests book different slots.
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer().start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /** A draft with the follow-up reason, on the provider's first free slot. */
    private suspend fun draftOnFirstSlot(): Pair<Appointment.Booking, Appointment.Slot> {
        val draft = repository.fetchSlotDetails("payer-001", "US-NY")
        val followUp = repository.fetchServices().single { it.key == "follow-up" }
        assertEquals(followUp, repository.fetchSlot(draft.id, followUp).visitReason)
        val provider = repository.fetchTimeSlots(followUp, "payer-001", "US-NY").first { it.canvasId == "cv-1002" }
        val slot = repository.searchTimeSlots(draft.id, null, null, provider).first()
        val booked = repository.bookSlotAt(draft.id, slot, provider.canvasId)
        assertEquals(slot.dateRange, booked.slot!!.dateRange)
        assertEquals(provider, booked.provider)
        return booked to slot
    }

    @Test
    fun bookThenCancel() = runBlocking {
        val (booking, slot) = draftOnFirstSlot()
        repository.bookAppointment(booking.id)

        val appointment = repository.fetchAppointments().single { it.id == booking.id }
        assertEquals(Appointment.VisitStatus.Confirmed, appointment.status)
        assertEquals(slot.dateRange, appointment.scheduledAt.dateRange)
        assertEquals("cv-1002", appointment.provider.canvasId)

        val reason = repository.fetchCancellationReasons().first { it.code == "feeling_better" }
        assertEquals(Appointment.VisitStatus.Cancelled, repository.fetchAppointment(booking.id, reason).status)
    }

    @Test
    fun confirmingATakenSlotIsSlotAlreadyBooked() = runBlocking {
        val (first, slot) = draftOnFirstSlot()
        val (second, sameSlot) = draftOnFirstSlot()
        assertEquals(slot.dateRange, sameSlot.dateRange)
        repository.bookAppointment(first.id)
        try {
            repository.bookAppointment(second.id)
            fail("confirmed a taken slot")
        } catch (e: ErrorException) {
            assertSame(HealthcareError.SlotAlreadyBooked, e.error)
        }
        assertTrue(repository.fetchAppointments().none { it.id == second.id })
    }
}
