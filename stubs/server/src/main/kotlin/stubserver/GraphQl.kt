// Stand-in for the clinic's servers, for this machine only: the booking GraphQL API, executed by
// graphql-java over the server's providers, visit reasons, slots and bookings.
package stubserver

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphqlErrorException
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.TypeResolver
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeRuntimeWiring
import io.ktor.server.request.receiveText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class BookingGraph(private val state: State, private val jwt: Jwt) {
    private val graphQl: GraphQL = run {
        val sdl = BookingGraph::class.java.getResource("/schema.graphqls")!!.readText()
        val byKind = TypeResolver { env -> env.schema.getObjectType(env.getObject<Map<String, Any?>>()!!["kind"] as String) }
        val wiring = RuntimeWiring.newRuntimeWiring()
            .type("Query") {
                it.dataFetcher("visitReasons", fetch { visitReasons.map { v -> visitReasonMap(v) } })
                    .dataFetcher("providers", fetch { providers(it) })
                    .dataFetcher("slots", fetch { slots(it) })
            }
            .type("Mutation") {
                it.dataFetcher("createBooking", fetch { createBooking(it) })
                    .dataFetcher("updateBookingVisitReason", fetch { updateVisitReason(it) })
                    .dataFetcher("updateSlot", fetch { updateSlot(it) })
                    .dataFetcher("scheduleBooking", fetch { scheduleBooking(it) })
            }
            .type(TypeRuntimeWiring.newTypeWiring("UpdateSlotResult").typeResolver(byKind))
            .type(TypeRuntimeWiring.newTypeWiring("ScheduleBookingResult").typeResolver(byKind))
            .build()
        GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(sdl), wiring)).build()
    }

    /** Executes one request ({query, operationName, variables}) and gives its JSON answer. */
    fun execute(request: JsonObject): JsonObject {
        @Suppress("UNCHECKED_CAST")
        val variables = ((request["variables"] as? JsonObject)?.toPlain() as Map<String, Any?>?).orEmpty()
        val input = ExecutionInput.newExecutionInput()
            .query(request.string("query").orEmpty())
            .operationName(request.string("operationName"))
            .variables(variables)
            .build()
        return graphQl.execute(input).toSpecification().toJsonElement().jsonObject
    }

    // ---- fetchers ----

    private fun State.providers(env: DataFetchingEnvironment): List<Map<String, Any?>> {
        val payer = env.getArgument<String>("payerId")
        val stateKey = env.getArgument<String>("state")
        val reason = env.getArgument<String>("visitReason")
        // The app sends the visit reason's id here; its key is taken as well.
        val reasonKey = reason?.let { r -> visitReasons.firstOrNull { it.id.equals(r, true) || it.key == r }?.key ?: r }
        return providers.filter {
            (payer == null || payer in it.payerIds) &&
                (stateKey == null || stateKey in it.states) &&
                (reasonKey == null || reasonKey in it.visitReasonKeys)
        }.map { providerMap(it) }
    }

    private fun State.slots(env: DataFetchingEnvironment): List<Map<String, Any?>> {
        val booking = booking(env.getArgument("bookingId"))
        val providerCanvasId = env.getArgument<String>("providerCanvasId")
        val date = env.getArgument<String>("date")?.let {
            runCatching { LocalDate.parse(it.take(10)) }.getOrElse { fail("Invalid date: $it", "BAD_USER_INPUT") }
        }
        val days = env.getArgument<Int>("days")
        val now = now()
        val from = date?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.coerceAtLeast(now) ?: now
        val until = days?.let { (date ?: LocalDate.ofInstant(now, ZoneOffset.UTC)).plusDays(it.toLong()).atStartOfDay(ZoneOffset.UTC).toInstant() }
        return slots.asSequence()
            .filter { it.visitReasonKey == booking.visitReasonKey }
            .filter { providerCanvasId == null || it.providerCanvasId == providerCanvasId }
            .filter { it.start >= from && (until == null || it.start < until) }
            .filter { offers(it, booking) && isFree(it.providerCanvasId, it.start, it.end) }
            .groupBy { it.start }
            .toSortedMap()
            .map { (start, open) ->
                mapOf(
                    "startTime" to start.toString(),
                    "endTime" to open.first().end.toString(),
                    "availableProvidersCanvasId" to open.map { it.providerCanvasId }.distinct().sorted(),
                )
            }
    }

    private fun State.createBooking(env: DataFetchingEnvironment): Map<String, Any?> {
        val key = env.getArgument<String>("visitReasonKey")!!
        visitReason(key) ?: fail("Unknown visit reason: $key", "NOT_FOUND")
        val booking = Booking(
            id = newId(),
            visitReasonKey = key,
            payerId = env.getArgument("payer"),
            stateKey = env.getArgument<String>("state") ?: defaultState,
        )
        bookings += booking
        return bookingMap(booking)
    }

    private fun State.updateVisitReason(env: DataFetchingEnvironment): Map<String, Any?> {
        val booking = booking(env.getArgument("bookingId"))
        val key = env.getArgument<String>("visitReasonKey")!!
        visitReason(key) ?: fail("Unknown visit reason: $key", "NOT_FOUND")
        if (booking.scheduled) fail("The booking is already scheduled.", "BOOKING_ALREADY_SCHEDULED")
        if (booking.visitReasonKey != key) {
            // A chosen slot belongs to the former visit reason.
            booking.visitReasonKey = key
            booking.providerCanvasId = null
            booking.start = null
            booking.end = null
        }
        return bookingMap(booking)
    }

    private fun State.updateSlot(env: DataFetchingEnvironment): Map<String, Any?> {
        val booking = booking(env.getArgument("bookingId"))
        val text = env.getArgument<String>("startTime")!!
        val start = parseInstant(text) ?: fail("Invalid startTime: $text", "BAD_USER_INPUT")
        val providerCanvasId = env.getArgument<String>("providerCanvasId")
        if (booking.scheduled) return errorBooking("BOOKING_ALREADY_SCHEDULED", "The booking is already scheduled.")
        val matching = slots.filter {
            it.visitReasonKey == booking.visitReasonKey && it.start == start &&
                (providerCanvasId == null || it.providerCanvasId == providerCanvasId)
        }
        if (matching.isEmpty()) return errorBooking("SLOT_NOT_FOUND", "There is no slot at this time.")
        val slot = matching.firstOrNull { offers(it, booking) && isFree(it.providerCanvasId, it.start, it.end) }
            ?: return errorBooking("SLOT_ALREADY_BOOKED", "This slot is already booked.")
        booking.providerCanvasId = slot.providerCanvasId
        booking.start = slot.start
        booking.end = slot.end
        return mapOf("kind" to "UpdateBooking", "booking" to bookingMap(booking))
    }

    private fun State.scheduleBooking(env: DataFetchingEnvironment): Map<String, Any?> {
        val userId = env.getArgument<String>("userId")!!
        val claims = jwt.verify(env.getArgument<String>("clinicAccessToken")!!, "access", now())
        val patient = patientById(claims?.string("user_id"))
        if (patient == null || !patient.id.equals(userId, ignoreCase = true)) {
            fail("The clinic access token is not valid for this user.", "UNAUTHENTICATED")
        }
        val booking = booking(env.getArgument("bookingId"))
        if (booking.scheduled) return errorBooking("BOOKING_ALREADY_SCHEDULED", "The booking is already scheduled.")
        val canvasId = booking.providerCanvasId
        val start = booking.start
        val end = booking.end
        if (canvasId == null || start == null || end == null) return errorBooking("SLOT_NOT_SELECTED", "No slot was chosen for this booking.")
        if (!isFree(canvasId, start, end)) return errorBooking("SLOT_ALREADY_BOOKED", "This slot is already booked.")
        booking.scheduled = true
        booking.userId = patient.id
        appointments += Appointment(
            id = booking.id,
            patientId = patient.id,
            providerCanvasId = canvasId,
            visitReasonKey = booking.visitReasonKey,
            start = start,
            end = end,
            telehealthUrl = "j/${meetingNumber()}?pwd=${password()}",
            status = "BOOKED",
        )
        return mapOf("kind" to "ScheduleBooking", "booking" to bookingMap(booking))
    }

    // ---- helpers ----

    private fun <T> fetch(block: State.(DataFetchingEnvironment) -> T): DataFetcher<T> =
        DataFetcher { env -> state.locked { block(env) } }

    private fun State.booking(id: String?): Booking =
        bookings.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: fail("Booking not found: $id", "NOT_FOUND")

    /**
     * A slot is offered for a booking when its provider is active and takes the booking's payer
     * and state, as the providers query filters them (the app looks every slot's providers up in
     * that query's answer).
     */
    private fun State.offers(slot: Slot, booking: Booking): Boolean {
        val p = provider(slot.providerCanvasId) ?: return false
        return p.active && booking.visitReasonKey in p.visitReasonKeys &&
            (booking.payerId == null || booking.payerId in p.payerIds) &&
            (booking.stateKey == null || booking.stateKey in p.states)
    }

    private fun errorBooking(code: String, message: String) = mapOf("kind" to "ErrorBooking", "code" to code, "message" to message)

    private fun fail(message: String, code: String): Nothing =
        throw GraphqlErrorException.newErrorException().message(message).extensions(mapOf("code" to code)).build()

    private fun State.bookingMap(b: Booking): Map<String, Any?> = mapOf(
        "id" to b.id,
        "visitReason" to visitReasonMap(visitReason(b.visitReasonKey)!!),
        "provider" to provider(b.providerCanvasId)?.let { providerMap(it) },
        "startTime" to b.start?.toString(),
        "endTime" to b.end?.toString(),
        "payer" to b.payerId?.let { mapOf("aperoPayerId" to it) },
        "state" to b.stateKey?.let { mapOf("key" to it) },
    )

    private fun visitReasonMap(v: VisitReason) = mapOf("id" to v.id, "key" to v.key, "name" to v.name, "duration" to v.durationMinutes)

    private fun State.providerMap(p: Provider): Map<String, Any?> = mapOf(
        "id" to p.id,
        "active" to p.active,
        "firstName" to p.firstName,
        "lastName" to p.lastName,
        "title" to p.title,
        "avatar" to publicUrl(p.avatar),
        "payersList" to p.payerIds.map { id -> mapOf("aperoPayerId" to id, "name" to (payers.firstOrNull { it.id == id }?.name ?: id)) },
        "identifiers" to mapOf("canvas" to p.canvasId),
        "states" to p.states.map { mapOf("key" to it) },
    )

    private fun meetingNumber(): String = (1..11).map { random.nextInt(10) }.joinToString("").replaceFirst(Regex("^0"), "8")

    private fun password(): String = (1..10).map { ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)] }.joinToString("")

    private companion object {
        const val ALPHANUMERIC = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"
        val random = SecureRandom()

        // The app formats with "yyyy-MM-dd'T'HH:mm:ss.SSSX"; ISO forms are read too.
        val FORMATS = listOf(
            DateTimeFormatter.ISO_OFFSET_DATE_TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXX"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX"),
        )

        fun parseInstant(text: String): Instant? =
            FORMATS.firstNotNullOfOrNull { runCatching { OffsetDateTime.parse(text, it).toInstant() }.getOrNull() }
    }
}

fun Route.bookingGraphQl(graph: BookingGraph) {
    post("graphql") {
        val body = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
        call.respondJson(graph.execute(body ?: JsonObject(emptyMap())))
    }
}
