/*
 * Tests the booking GraphQL operations without a server. Each operation's variables are read
 * through Apollo's own writer, and hand-written data JSON is parsed through its response reader.
 * The tests check which optional variables are sent, how union branches are chosen by __typename,
 * and how fragments nest. They also check that required fields are enforced and that null list
 * entries are kept, while the copy helpers drop them.
 */
package app.booking

import app.booking.graphql.ConfirmBookingMutation
import app.booking.graphql.CreateBookingMutation
import app.booking.graphql.ProvidersQuery
import app.booking.graphql.SlotsQuery
import app.booking.graphql.UpdateBookingSlotMutation
import app.booking.graphql.UpdateBookingVisitReasonMutation
import app.booking.graphql.VisitReasonsQuery
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.BufferedSourceJsonReader
import com.apollographql.apollo.api.parseResponse
import com.apollographql.apollo.api.variables
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Variables and responses of the seven booking operations, through Apollo's own JSON reader and writer. */
class BookingOperationsTest {
    /**
     * Wraps the data in a response envelope. dataAssertNoErrors throws when the response has
     * errors or no data.
     */
    private fun <D : Operation.Data> Operation<D>.parse(data: String): D =
        parseResponse(BufferedSourceJsonReader(Buffer().writeUtf8("""{"data":$data}"""))).dataAssertNoErrors

    /**
     * Absent optionals are left out of this map; present ones are included even when null.
     */
    private fun Operation<*>.vars(): Map<String, Any?> = variables(CustomScalarAdapters.Empty).valueMap

    private fun assertMissing(field: String, block: () -> Unit) {
        // parseResponse wraps the adapter's error, so the cause chain is searched.
        val error = runCatching(block).exceptionOrNull()
        // Passes only when some exception in the chain names the missing field.
        assertTrue("$error", generateSequence(error) { it.cause }.any { it.message.orEmpty().contains("'$field' is missing") })
    }

    /**
     * A booking fixture that carries null title, avatar, states and endTime, and a payer list
     * whose second entry is null.
     */
    private val booking = """{"__typename":"Booking","id":"b1",
        "visitReason":{"__typename":"VisitReason","id":"v1","key":"initial-appointment","name":"First visit","duration":45},
        "provider":{"__typename":"Provider","id":"p1","active":true,"firstName":"Ann","lastName":"Lee","title":null,"avatar":null,
          "payersList":[{"aperoPayerId":"pay1","name":"Plan"},null],"identifiers":{"canvas":"c1"},"states":null},
        "startTime":"2030-01-02T10:00:00Z","endTime":null,"payer":{"aperoPayerId":"pay1"},"state":{"key":"NY"}}"""

    @Test
    fun confirmBookingSendsTheThreeVariablesAndReadsTheErrorBranch() {
        val op = ConfirmBookingMutation(bookingId = "b1", userId = "u1", clinicToken = "t")
        // The Kotlin parameter names differ from the wire names: bookingId is sent as id and
        // clinicToken as clinicAccessToken.
        assertEquals(mapOf("id" to "b1", "userId" to "u1", "clinicAccessToken" to "t"), op.vars())

        // __typename ErrorBooking fills onErrorBooking, and the other branch stays null.
        val error = op.parse("""{"scheduleBooking":{"__typename":"ErrorBooking","code":"SLOT_ALREADY_BOOKED","message":"taken"}}""")
        assertEquals("SLOT_ALREADY_BOOKED", error.scheduleBooking.onErrorBooking?.code)
        assertNull(error.scheduleBooking.onScheduleBooking)

        val ok = op.parse("""{"scheduleBooking":{"__typename":"ScheduleBooking","booking":$booking}}""")
        assertNull(ok.scheduleBooking.onErrorBooking)
        // Reaches the booking fields through the branch and then the fragment.
        val fragment = ok.scheduleBooking.onScheduleBooking!!.booking.bookingField
        assertEquals("b1", fragment.id)
        assertEquals(45, fragment.visitReason.visitReason.duration)
        assertEquals("c1", fragment.provider!!.provider.identifiers.canvas)
        // The null payer entry stays as null in the list.
        assertEquals(listOf("Plan", null), fragment.provider!!.provider.payersList!!.map { it?.name })
        assertNull(fragment.endTime)
        assertEquals("NY", fragment.state!!.key)
    }

    @Test
    fun createBookingLeavesAbsentVariablesOutAndReadsTheBooking() {
        // Absent is omitted entirely, while present(null) is sent as an explicit null.
        val op = CreateBookingMutation(payerId = Optional.Absent, stateId = Optional.present(null))
        assertEquals(mapOf("stateId" to null), op.vars())
        assertEquals("b1", op.parse("""{"createBooking":$booking}""").createBooking.createBookingField.id)
    }

    @Test
    fun aBookingWithoutVisitReasonIsRejected() {
        assertMissing("visitReason") {
            // The booking lacks the required visitReason, so parsing fails with a missing-field
            // error.
            CreateBookingMutation(Optional.Absent, Optional.Absent)
                .parse("""{"createBooking":{"__typename":"Booking","id":"b1","provider":null}}""")
        }
    }

    @Test
    fun providersKeepNullEntriesButTheCopyDropsThem() {
        // The Absent middle argument is left out, and the other two keep their order.
        val op = ProvidersQuery(Optional.present("pay1"), Optional.Absent, Optional.present("v1"))
        assertEquals(mapOf("payerId" to "pay1", "visitReasonId" to "v1"), op.vars())

        val data = op.parse("""{"providers":[null,{"__typename":"Provider","id":"p1","active":false,"firstName":"Ann",
            "lastName":"Lee","identifiers":{"canvas":"c1"}}]}""")
        // The raw list keeps the null entry, so its size is 2.
        assertEquals(2, data.providers.size)
        assertNull(data.providers[0])
        // providersCopy drops the null, leaving only p1, and the provider's absent states read as
        // null.
        assertEquals(listOf("p1"), data.providersCopy.map { it.provider.id })
        assertNull(data.providersCopy[0].provider.states)
    }

    @Test
    fun slotsSendDaysAsANumberAndReadProviderIds() {
        val op = SlotsQuery("b1", Optional.Absent, Optional.present(7), Optional.present("c1"))
        // days goes as the number 7, not a string, and the Absent second argument is left out.
        assertEquals(mapOf("bookingId" to "b1", "days" to 7, "providerCanvasId" to "c1"), op.vars())

        val data = op.parse("""{"slots":[{"startTime":"s","endTime":"e","availableProvidersCanvasId":["c1","c2"]},null]}""")
        assertEquals(listOf("c1", "c2"), data.slots[0]!!.availableProvidersCanvasId)
        // slotsCopy drops the null entry, leaving one slot.
        assertEquals(1, data.slotsCopy().size)
    }

    @Test
    fun updateSlotPicksTheBranchByTypename() {
        val op = UpdateBookingSlotMutation("b1", "2030-01-02T10:00:00.000Z", Optional.Absent)
        // The start time is sent as the given string, and the Absent third argument is omitted.
        assertEquals(mapOf("id" to "b1", "startTime" to "2030-01-02T10:00:00.000Z"), op.vars())

        // __typename UpdateBooking picks onUpdateBooking, and ErrorBooking below picks
        // onErrorBooking.
        val updated = op.parse("""{"updateSlot":{"__typename":"UpdateBooking","booking":$booking}}""").updateSlot
        assertNull(updated.onErrorBooking)
        assertEquals("b1", updated.onUpdateBooking!!.booking.booking.id)

        val error = op.parse("""{"updateSlot":{"__typename":"ErrorBooking","code":"SLOT_ALREADY_BOOKED","message":"m"}}""").updateSlot
        assertNull(error.onUpdateBooking)
        assertEquals("SLOT_ALREADY_BOOKED", error.onErrorBooking!!.code)
    }

    @Test
    fun updateVisitReasonSendsTheKeyUnderTheDocumentsVariableName() {
        val op = UpdateBookingVisitReasonMutation("b1", "follow-up")
        // The variable name has a lowercase "k", exactly as the operation's document spells it.
        assertEquals(mapOf("id" to "b1", "visitReasonkey" to "follow-up"), op.vars())
        assertTrue(op.document().contains("\$visitReasonkey: String!"))
        assertEquals("Booking", op.parse("""{"updateBookingVisitReason":$booking}""").updateBookingVisitReason.typename)
    }

    @Test
    fun visitReasonsReadFieldsInAnyOrder() {
        val op = VisitReasonsQuery()
        assertEquals(emptyMap<String, Any?>(), op.vars())
        // Fields arrive in reverse order with __typename last, and parsing still succeeds.
        val data = op.parse("""{"visitReasons":[{"duration":30,"name":"Check","key":"check","id":"v2","__typename":"VisitReason"},null]}""")
        val reason = data.visitReasons[0]!!
        assertEquals("VisitReason", reason.__typename)
        assertEquals(30, reason.visitReason.duration)
        // visitReasonsCopy drops the trailing null, leaving only v2.
        assertEquals(listOf("v2"), data.visitReasonsCopy().map { it.visitReason.id })
    }
}
