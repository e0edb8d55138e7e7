// Stand-in for the clinic's servers, for this machine only: the clinic REST API (auth, profile,
// clinic) and the plain file download, as the app's code calls them.
package stubserver

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.header
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Duration
import java.time.LocalDate

private val PROFILE_FIELDS = listOf(
    "first_name", "last_name", "address_first_line", "address_second_line", "zip_code", "city",
    "administrative_area", "country", "phone_number", "date_of_birth", "gender",
    "tutorial_access_documents_seen_at", "tutorial_join_call_seen_at",
)
private val NULLABLE_PROFILE_FIELDS =
    setOf("address_second_line", "tutorial_access_documents_seen_at", "tutorial_join_call_seen_at")
private val APPOINTMENT_STATUSES =
    setOf("PENDING", "PROPOSED", "BOOKED", "ARRIVED", "CHECKED_IN", "CHECKED-IN", "FULFILLED", "CANCELLED", "NOSHOW")

fun Route.clinicRest(state: State, jwt: Jwt) {
    // ---- auth ----
    post("auth/password/activate") {
        val body = call.receiveJsonObject() ?: return@post
        val email = body.string("email").orEmpty()
        val password = body.string("password1").orEmpty()
        val outcome = state.locked {
            val patient = patientByEmail(email)
            when {
                patient == null -> HttpStatusCode.NotFound
                patient.validated -> HttpStatusCode.BadRequest
                password.length < 8 || password != body.string("password2") -> HttpStatusCode.BadRequest
                else -> {
                    // Confirmed later, when the person follows the link in the e-mail: the stub
                    // "sends" it by printing it and keeping it in [State.activationLinks].
                    patient.password = password
                    val link = "${baseUrl}auth/user/confirm/${jwt.issue("activation", patient.id, now(), Duration.ofDays(7))}"
                    activationLinks += link
                    println("stub server: activation e-mail to ${patient.email}: $link")
                    HttpStatusCode.Created
                }
            }
        }
        when (outcome) {
            HttpStatusCode.Created -> call.respondJson(buildJsonObject { put("email", email) }, outcome)
            HttpStatusCode.NotFound -> call.respondDetail(outcome, "No account with this e-mail address.")
            else -> call.respondDetail(outcome, "The account is already active or the passwords are not valid.")
        }
    }

    // The link of the activation e-mail: following it confirms the address.
    get("auth/user/confirm/{token}") {
        val confirmed = state.locked {
            val claims = jwt.verify(call.parameters["token"].orEmpty(), "activation", now())
            patientById(claims?.string("user_id"))?.apply { validated = true }
        }
        if (confirmed == null) call.respondDetail(HttpStatusCode.NotFound, "This link is not valid.")
        else call.respondText("Your e-mail address ${confirmed.email} is confirmed.")
    }

    get("auth/user/check") {
        val email = call.request.queryParameters["email"].orEmpty()
        val patient = state.locked { patientByEmail(email) }
        when {
            patient == null -> call.respondDetail(HttpStatusCode.NotFound, "Not found.")
            patient.validated -> call.respond(HttpStatusCode.NoContent)
            else -> call.respondJson(buildJsonObject { put("email", patient.email) }, HttpStatusCode.Accepted)
        }
    }

    delete("auth/user/{id}") {
        val user = call.authorizedUser(state, jwt) ?: return@delete
        if (!user.id.equals(call.parameters["id"], ignoreCase = true)) {
            return@delete call.respondDetail(HttpStatusCode.Forbidden, "You do not have permission to perform this action.")
        }
        val reason = runCatching { kotlinx.serialization.json.Json.parseToJsonElement(call.receive<String>()) }
            .getOrNull()?.let { (it as? JsonObject)?.string("reason") }.orEmpty()
        state.locked {
            patients.remove(user)
            deletions += AccountDeletion(user.id, user.email, reason, now())
        }
        call.respond(HttpStatusCode.Accepted)
    }

    post("auth/token") {
        val body = call.receiveJsonObject() ?: return@post
        val email = body.string("email")
        val password = body.string("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            // Only the first of the two fields is reported, and an empty string counts as missing.
            // A Django REST serializer instead lists every missing field in one body and answers
            // an empty string with "This field may not be blank."
            return@post call.respondFieldError(if (email.isNullOrEmpty()) "email" else "password", "This field is required.")
        }
        val result: Any = state.locked {
            val patient = patientByEmail(email)
            val now = now()
            when {
                patient == null || !patient.validated || patient.password == null -> HttpStatusCode.BadRequest
                patient.lockedUntil?.let { now < it } == true -> HttpStatusCode.TooManyRequests
                patient.password != password -> {
                    patient.failedLogins++
                    if (patient.failedLogins >= maxFailedLogins) {
                        patient.failedLogins = 0
                        patient.lockedUntil = now.plus(loginLockDuration)
                    }
                    HttpStatusCode.BadRequest
                }
                else -> {
                    patient.failedLogins = 0
                    patient.lockedUntil = null
                    buildJsonObject {
                        put("access", jwt.issue("access", patient.id, now, accessTokenTtl))
                        put("refresh", jwt.issue("refresh", patient.id, now, refreshTokenTtl))
                        put("user_id", patient.id)
                    }
                }
            }
        }
        when (result) {
            is JsonObject -> call.respondJson(result)
            HttpStatusCode.TooManyRequests -> call.respondDetail(HttpStatusCode.TooManyRequests, "Too many failed attempts. Try again later.")
            else -> call.respondDetail(HttpStatusCode.BadRequest, "No active account found with the given credentials")
        }
    }

    post("auth/token/refresh") {
        val body = call.receiveJsonObject() ?: return@post
        val access = state.locked {
            // A body without "refresh" ends in the 401 below. A Django REST serializer with a
            // required refresh field would instead answer 400 with {"refresh": ["This field is
            // required."]}.
            val claims = body.string("refresh")?.let { jwt.verify(it, "refresh", now()) }
            val patient = patientById(claims?.string("user_id"))
            patient?.let { jwt.issue("access", it.id, now(), accessTokenTtl) }
        }
        if (access == null) call.respondDetail(HttpStatusCode.Unauthorized, "Token is invalid or expired", "token_not_valid")
        else call.respondJson(buildJsonObject { put("access", access) })
    }

    // ---- profile ----
    route("profile/patient/{id}") {
        get {
            val user = call.ownPatient(state, jwt) ?: return@get
            call.respondJson(state.locked { patientJson(user) })
        }
        patch {
            val user = call.ownPatient(state, jwt) ?: return@patch
            if (call.request.contentType().match(ContentType.MultiPart.FormData)) call.patchAvatar(state, user)
            else call.patchProfile(state, user)
        }
        get("preferences") {
            val user = call.ownPatient(state, jwt) ?: return@get
            call.respondJson(state.locked { buildJsonArray { user.preferences.forEach { add(it.toJson()) } } })
        }
        put("preferences") {
            val user = call.ownPatient(state, jwt) ?: return@put
            val body = call.receiveJsonObject() ?: return@put
            // The declared request has category/name; the app's call site names them
            // application/receiver.
            val name = body.string("name") ?: body.string("receiver")
            val category = body.string("category") ?: body.string("application") ?: "app"
            val value = body.boolean("value")
            if (name.isNullOrEmpty()) return@put call.respondFieldError("name", "This field is required.")
            if (value == null) return@put call.respondFieldError("value", "Must be a valid boolean.")
            val saved = state.locked {
                val pref = user.preferences.firstOrNull { it.name == name }
                    ?: Preference(category, name, value).also { user.preferences += it }
                pref.category = category
                pref.value = value
                pref.toJson()
            }
            call.respondJson(saved)
        }
        get("identifiers") {
            val user = call.ownPatient(state, jwt) ?: return@get
            call.respondJson(
                buildJsonObject {
                    put("sendbird", user.sendbirdUserId)
                    put("sendbird_channel", user.sendbirdChannel)
                },
            )
        }
        get("insurances") {
            val user = call.ownPatient(state, jwt) ?: return@get
            call.respondJson(JsonArrayOf(user.insurances))
        }
    }

    // ---- clinic ----
    get("clinic/version/app") {
        call.respondJson(
            state.locked {
                buildJsonObject {
                    put("current", versionCurrent)
                    put("minimal", versionMinimal)
                }
            },
        )
    }

    get("clinic/appointment") {
        val user = call.authorizedUser(state, jwt) ?: return@get
        val asked = call.request.queryParameters["user"]
        if (asked != null && !asked.equals(user.id, ignoreCase = true)) {
            return@get call.respondDetail(HttpStatusCode.Forbidden, "You do not have permission to perform this action.")
        }
        val results = state.locked {
            appointments.filter { it.patientId == user.id }.sortedBy { it.start }.map { appointmentJson(it) }
        }
        call.respondJson(
            buildJsonObject {
                put("count", results.size)
                // Every result comes in one page, so next and previous are always null and no page
                // or page size parameter is read. Django REST's paginators fill these fields with
                // links when the results run past one page.
                put("next", JsonNull)
                put("previous", JsonNull)
                put("results", JsonArrayOf(results))
            },
        )
    }

    get("clinic/appointment/cancellation-reasons") {
        call.authorizedUser(state, jwt) ?: return@get
        call.respondJson(
            state.locked {
                buildJsonArray {
                    cancellationReasons.forEach {
                        add(
                            buildJsonObject {
                                put("code", it.code)
                                put("name", it.name)
                                put("description", it.description)
                            },
                        )
                    }
                }
            },
        )
    }

    patch("clinic/appointment/{id}") {
        val user = call.authorizedUser(state, jwt) ?: return@patch
        val body = call.receiveJsonObject() ?: return@patch
        val id = call.parameters["id"]
        val bodyUser = body.string("user")
        if (bodyUser != null && !bodyUser.equals(user.id, ignoreCase = true)) {
            return@patch call.respondFieldError("user", "Does not match the signed-in user.")
        }
        val result: Any = state.locked {
            val appointment = appointments.firstOrNull { it.id.equals(id, ignoreCase = true) && it.patientId == user.id }
            val status = appointment?.status?.uppercase()
            when {
                appointment == null -> HttpStatusCode.NotFound
                "cancellation_reason" in body || "cancelled_at" in body -> {
                    val code = body.string("cancellation_reason")
                    when {
                        status == "CANCELLED" || status == "FULFILLED" -> "The appointment can no longer be cancelled."
                        cancellationReasons.none { it.code == code } -> "cancellation_reason"
                        else -> {
                            appointment.status = "CANCELLED"
                            appointment.cancelledAt = body.string("cancelled_at") ?: now().toString()
                            appointment.cancellationReason = code
                            appointmentJson(appointment)
                        }
                    }
                }
                else -> {
                    // Completing: the app's CompleteAppointmentRequest holds status "fulfilled"
                    // as a default value, which its Json (no encodeDefaults) leaves out, so a body
                    // with only "user" completes the appointment as well.
                    val newStatus = (body.string("status") ?: "FULFILLED").uppercase()
                    when {
                        newStatus !in APPOINTMENT_STATUSES -> "status"
                        status == "CANCELLED" -> "A cancelled appointment can not be completed."
                        else -> {
                            appointment.status = newStatus
                            appointmentJson(appointment)
                        }
                    }
                }
            }
        }
        when (result) {
            is JsonObject -> call.respondJson(result)
            HttpStatusCode.NotFound -> call.respondDetail(HttpStatusCode.NotFound, "Not found.")
            "cancellation_reason" -> call.respondFieldError("cancellation_reason", "Unknown cancellation reason.")
            "status" -> call.respondFieldError("status", "Unknown status.")
            else -> call.respondDetail(HttpStatusCode.BadRequest, result.toString())
        }
    }

    post("clinic/zoom/token") {
        val user = call.authorizedUser(state, jwt) ?: return@post
        val now = state.now()
        // The token carries the claims of a Zoom Video SDK token, but a fixed appKey and this
        // server's per-start key sign it. Unlike a token signed with an SDK secret, Zoom's service
        // would not accept it.
        val token = jwt.sign(
            buildJsonObject {
                put("appKey", "stub-video-sdk-key")
                put("role", 0)
                put("iat", now.epochSecond)
                put("exp", now.plus(Duration.ofHours(2)).epochSecond)
                put("tokenExp", now.plus(Duration.ofHours(2)).epochSecond)
                put("user_id", user.id)
            },
        )
        call.respondJson(buildJsonObject { put("token", token) }, HttpStatusCode.Created)
    }

    // ---- files ----
    get("files/{name}") {
        val file = state.locked { files[call.parameters["name"]] }
            ?: return@get call.respondDetail(HttpStatusCode.NotFound, "Not found.")
        call.respondBytes(file.bytes, ContentType.parse(file.contentType))
    }
}

/** The signed-in patient from "Authorization: Bearer <access token>", or null after a 401. */
suspend fun ApplicationCall.authorizedUser(state: State, jwt: Jwt): Patient? {
    val header = request.header(HttpHeaders.Authorization).orEmpty().trim()
    val scheme = header.substringBefore(' ')
    val token = header.substringAfter(' ', "").trim()
    val user = if (scheme.equals("Bearer", true) || scheme.equals("JWT", true)) {
        state.locked { jwt.verify(token, "access", now())?.let { patientById(it.string("user_id")) } }
    } else {
        null
    }
    if (user == null) {
        // A missing header or another scheme gets this same token_not_valid body. With Django REST
        // and Simple JWT, a request with no credentials is instead answered with "Authentication
        // credentials were not provided."
        respondDetail(HttpStatusCode.Unauthorized, "Given token not valid for any token type", "token_not_valid")
    }
    return user
}

/** The signed-in patient when the path's {id} is theirs; 401/404 otherwise. */
private suspend fun ApplicationCall.ownPatient(state: State, jwt: Jwt): Patient? {
    val user = authorizedUser(state, jwt) ?: return null
    if (!user.id.equals(parameters["id"], ignoreCase = true)) {
        respondDetail(HttpStatusCode.NotFound, "Not found.")
        return null
    }
    return user
}

private suspend fun ApplicationCall.patchProfile(state: State, user: Patient) {
    val body = receiveJsonObject() ?: return
    val changes = mutableMapOf<String, String?>()
    for (field in PROFILE_FIELDS) {
        val value = body[field] ?: continue
        val text = if (value is JsonNull) null else (value as? JsonPrimitive)?.content
        if (text == null && field !in NULLABLE_PROFILE_FIELDS) return respondFieldError(field, "This field may not be null.")
        changes[field] = text
    }
    changes["date_of_birth"]?.let {
        if (runCatching { LocalDate.parse(it) }.isFailure) return respondFieldError("date_of_birth", "Date has wrong format. Use YYYY-MM-DD.")
    }
    changes["gender"]?.let {
        if (it !in setOf("MALE", "FEMALE", "OTHER")) return respondFieldError("gender", "\"$it\" is not a valid choice.")
    }
    respondJson(
        state.locked {
            user.profile.putAll(changes)
            patientJson(user)
        },
    )
}

private suspend fun ApplicationCall.patchAvatar(state: State, user: Patient) {
    val boundary = multipartBoundary(request.header(HttpHeaders.ContentType))
        ?: return respondDetail(HttpStatusCode.BadRequest, "Multipart form parse error - Invalid boundary in multipart: None")
    val avatar = parseMultipart(receive<ByteArray>(), boundary).firstOrNull { it.name == "avatar" }
    if (avatar == null || avatar.body.isEmpty()) return respondFieldError("avatar", "No file was submitted.")
    val original = (avatar.filename ?: "avatar").substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
    val stored = "${state.newId().take(8)}-$original"
    respondJson(
        state.locked {
            files[stored] = StoredFile(stored, avatar.contentType ?: guessContentType(original), avatar.body)
            user.profile["avatar"] = "files/$stored"
            patientJson(user)
        },
    )
}

private fun guessContentType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
    "jpg", "jpeg" -> "image/jpeg"
    "png" -> "image/png"
    "webp" -> "image/webp"
    "gif" -> "image/gif"
    "pdf" -> "application/pdf"
    else -> "application/octet-stream"
}

private fun State.patientJson(p: Patient): JsonObject = buildJsonObject {
    put("id", p.id)
    put("email", p.email)
    p.profile.forEach { (key, value) -> put(key, if (key == "avatar") publicUrl(value) else value) }
}

fun State.appointmentJson(a: Appointment): JsonObject = buildJsonObject {
    put("id", a.id)
    put("user", a.patientId)
    put("start_time", a.start.toString())
    put("end_time", a.end.toString())
    put("telehealth_url", publicUrl(a.telehealthUrl))
    put("provider", provider(a.providerCanvasId)?.id)
    put("provider_canvas_id", a.providerCanvasId)
    put("visit_reason", a.visitReasonKey)
    put("cancelled_at", a.cancelledAt)
    put("cancellation_reason", a.cancellationReason)
    put("status", a.status)
}

private fun Preference.toJson(): JsonObject = buildJsonObject {
    put("category", category)
    put("name", name)
    put("value", value)
}

@Suppress("FunctionName")
private fun JsonArrayOf(items: List<JsonElement>) = kotlinx.serialization.json.JsonArray(items)
