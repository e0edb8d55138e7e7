// Stand-in for the clinic's servers, for this machine only: the stub server's in-memory state,
// seeded from seed.json (patients, providers, visit reasons, slots, appointments, files).
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.UUID

class Patient(
    val id: String,
    var email: String,
    var password: String?,
    var validated: Boolean,
    /** The profile's wire fields (PatientResponse keys and the tutorial keys), as stored. */
    val profile: MutableMap<String, String?>,
    val preferences: MutableList<Preference>,
    val sendbirdUserId: String,
    val sendbirdChannel: String,
    val insurances: List<JsonObject>,
    var failedLogins: Int = 0,
    var lockedUntil: Instant? = null,
)

class Preference(var category: String, val name: String, var value: Boolean)

class Payer(val id: String, val name: String)

class VisitReason(val id: String, val key: String, val name: String, val durationMinutes: Int)

class Provider(
    val id: String,
    val canvasId: String,
    val active: Boolean,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val avatar: String?,
    val payerIds: List<String>,
    val states: List<String>,
    val visitReasonKeys: List<String>,
)

/** An opening of a provider for one visit reason; free while no live appointment overlaps it. */
class Slot(val providerCanvasId: String, val visitReasonKey: String, val start: Instant, val end: Instant)

/** A booking made over GraphQL: a draft until scheduleBooking turns it into an appointment. */
class Booking(
    val id: String,
    var visitReasonKey: String,
    var payerId: String?,
    var stateKey: String?,
    var providerCanvasId: String? = null,
    var start: Instant? = null,
    var end: Instant? = null,
    var scheduled: Boolean = false,
    var userId: String? = null,
)

class Appointment(
    val id: String,
    val patientId: String,
    val providerCanvasId: String,
    val visitReasonKey: String,
    val start: Instant,
    val end: Instant,
    /** Absolute URL, or a path relative to the server's base URL. */
    val telehealthUrl: String?,
    var status: String,
    var cancelledAt: String? = null,
    var cancellationReason: String? = null,
) {
    /** A cancelled appointment frees its provider's time. */
    val holdsSlot: Boolean get() = status.uppercase() != "CANCELLED"
}

class CancellationReason(val code: String, val name: String, val description: String)

class StoredFile(val name: String, val contentType: String, val bytes: ByteArray)

class AccountDeletion(val userId: String, val email: String, val reason: String, val at: Instant)

/** [clock] is the server's time, which the start moves on (`later`). */
class State(seedText: String, @Volatile var clock: Clock) {
    /** Set by [StubServer.start] once the port is known; relative URLs are resolved against it. */
    @Volatile
    var baseUrl: String = "https://127.0.0.1/"

    /** Lifetimes of issued tokens; tests may shorten the access token's. */
    @Volatile
    var accessTokenTtl: Duration = Duration.ofMinutes(60)

    val refreshTokenTtl: Duration = Duration.ofDays(30)

    /** Consecutive wrong passwords that lock an account's sign-in (429) for [loginLockDuration]. */
    val maxFailedLogins: Int = 5

    val loginLockDuration: Duration = Duration.ofMinutes(5)

    val startDate: LocalDate = LocalDate.now(clock.withZone(ZoneOffset.UTC))

    var versionCurrent: String
    var versionMinimal: String
    val defaultState: String
    val patients = mutableListOf<Patient>()
    val payers = mutableListOf<Payer>()
    val visitReasons = mutableListOf<VisitReason>()
    val providers = mutableListOf<Provider>()
    val slots = mutableListOf<Slot>()
    val bookings = mutableListOf<Booking>()
    val appointments = mutableListOf<Appointment>()
    val cancellationReasons = mutableListOf<CancellationReason>()
    val files = mutableMapOf<String, StoredFile>()
    val deletions = mutableListOf<AccountDeletion>()

    /** The confirmation links of the activation e-mails "sent", oldest first. */
    val activationLinks = mutableListOf<String>()

    init {
        val seed = Json.parseToJsonElement(seedText).jsonObject
        val version = seed.getValue("version").jsonObject
        versionCurrent = version.str("current")!!
        versionMinimal = version.str("minimal")!!
        defaultState = seed.str("defaultState")!!
        seed.arr("patients").forEach { e ->
            val p = e.jsonObject
            val ids = p.getValue("identifiers").jsonObject
            patients += Patient(
                id = p.str("id")!!,
                email = p.str("email")!!,
                password = p.str("password"),
                validated = p.getValue("validated").jsonPrimitive.booleanOrNull!!,
                profile = p.getValue("profile").jsonObject.mapValuesTo(LinkedHashMap()) { it.value.strOrNull() },
                preferences = p.arr("preferences").mapTo(mutableListOf()) {
                    val o = it.jsonObject
                    Preference(o.str("category")!!, o.str("name")!!, o.getValue("value").jsonPrimitive.booleanOrNull!!)
                },
                sendbirdUserId = ids.str("sendbird")!!,
                sendbirdChannel = ids.str("sendbird_channel")!!,
                insurances = p.arr("insurances").map { it.jsonObject },
            )
        }
        seed.arr("payers").forEach { payers += Payer(it.jsonObject.str("aperoPayerId")!!, it.jsonObject.str("name")!!) }
        seed.arr("visitReasons").forEach {
            val o = it.jsonObject
            visitReasons += VisitReason(o.str("id")!!, o.str("key")!!, o.str("name")!!, o.getValue("duration").jsonPrimitive.int)
        }
        seed.arr("providers").forEach {
            val o = it.jsonObject
            providers += Provider(
                id = o.str("id")!!,
                canvasId = o.str("canvasId")!!,
                active = o.getValue("active").jsonPrimitive.booleanOrNull!!,
                firstName = o.str("firstName")!!,
                lastName = o.str("lastName")!!,
                title = o.str("title"),
                avatar = o.str("avatar"),
                payerIds = o.arr("payers").map { p -> p.jsonPrimitive.content },
                states = o.arr("states").map { s -> s.jsonPrimitive.content },
                visitReasonKeys = o.arr("visitReasons").map { v -> v.jsonPrimitive.content },
            )
        }
        // Each rule opens every provider for every visit reason on every listed day at every time.
        seed.arr("slots").forEach {
            val o = it.jsonObject
            for (canvasId in o.arr("providers").map { p -> p.jsonPrimitive.content })
                for (key in o.arr("visitReasons").map { v -> v.jsonPrimitive.content })
                    for (day in o.arr("days").map { d -> d.jsonPrimitive.int })
                        for (time in o.arr("times").map { t -> t.jsonPrimitive.content }) {
                            val start = at(day, time)
                            slots += Slot(canvasId, key, start, start.plus(durationOf(key)))
                        }
        }
        seed.arr("appointments").forEach {
            val o = it.jsonObject
            val patientRef = o.str("patient")!!
            val patient = patients.first { p -> p.email == patientRef || p.id == patientRef }
            val key = o.str("visitReason")!!
            // One appointment counts minutes from the server's start, so that its call can be joined at once.
            val start = o["minutes"]?.let { m -> now().plus(Duration.ofMinutes(m.jsonPrimitive.int.toLong())) }
                ?: at(o.getValue("day").jsonPrimitive.int, o.str("time")!!)
            appointments += Appointment(
                id = o.str("id")!!,
                patientId = patient.id,
                providerCanvasId = o.str("provider")!!,
                visitReasonKey = key,
                start = start,
                end = start.plus(durationOf(key)),
                telehealthUrl = o.str("telehealth_url"),
                status = o.str("status")!!,
            )
        }
        seed.arr("cancellationReasons").forEach {
            val o = it.jsonObject
            cancellationReasons += CancellationReason(o.str("code")!!, o.str("name")!!, o.str("description")!!)
        }
    }

    /** Runs [block] under the state's one lock; every handler reads and writes through it. */
    fun <T> locked(block: State.() -> T): T = synchronized(this) { block() }

    fun now(): Instant = clock.instant()

    fun newId(): String = UUID.randomUUID().toString()

    /** An absolute URL for a stored path ("files/x.png", "j/123?pwd=..."); absolute ones stay. */
    fun publicUrl(pathOrUrl: String?): String? = when {
        pathOrUrl == null -> null
        pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://") -> pathOrUrl
        else -> baseUrl + pathOrUrl.removePrefix("/")
    }

    fun patientById(id: String?): Patient? = patients.firstOrNull { it.id.equals(id, ignoreCase = true) }

    fun patientByEmail(email: String): Patient? = patients.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    fun visitReason(key: String): VisitReason? = visitReasons.firstOrNull { it.key == key }

    fun provider(canvasId: String?): Provider? = providers.firstOrNull { it.canvasId == canvasId }

    fun durationOf(visitReasonKey: String): Duration =
        Duration.ofMinutes(visitReason(visitReasonKey)!!.durationMinutes.toLong())

    /** True while no live appointment of the provider overlaps [start, end). */
    fun isFree(providerCanvasId: String, start: Instant, end: Instant): Boolean =
        appointments.none {
            it.holdsSlot && it.providerCanvasId == providerCanvasId && it.start < end && start < it.end
        }

    private fun at(day: Int, time: String): Instant =
        startDate.plusDays(day.toLong()).atTime(LocalTime.parse(time)).toInstant(ZoneOffset.UTC)

    private fun JsonObject.str(key: String): String? = this[key]?.strOrNull()

    private fun JsonObject.arr(key: String): JsonArray = this[key]?.jsonArray ?: JsonArray(emptyList())

    private fun JsonElement.strOrNull(): String? = if (this is JsonNull) null else jsonPrimitive.contentOrNull
}
