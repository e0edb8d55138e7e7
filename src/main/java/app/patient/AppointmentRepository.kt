/*
 * Wraps a patient's appointment and booking calls to two back ends: REST calls through the Ktor
 * client on relative clinic/ paths, and GraphQL queries and mutations through Apollo. Each method
 * is a suspend call that builds one request, checks the response and maps it into app.model types
 * through the mapper objects. The user id and bearer token are fixed at construction and attached
 * to the requests that need them. A booking moves through separate calls: fetchSlotDetails creates
 * it, fetchSlot sets its visit reason, bookSlotAt sets its slot and provider, and bookAppointment
 * confirms it, each later step keyed by the booking id.
 */
package app.patient

import api.responses.AppointmentCancellationReasonResponse
import api.responses.AppointmentMapper
import api.responses.AppointmentResponse
import api.CancellationReasonMapper
import api.GraphqlMapper
import api.ZoomTokenResponse
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Optional
import com.renletro.core.network.ResponseParser
import com.renletro.healthcare.domain.errors.HealthcareError
import app.common.Uuid
import app.common.parseJwtToken
import datetime.format3 as format
import errors.ErrorMapper
import app.booking.graphql.ConfirmBookingMutation
import app.booking.graphql.CreateBookingMutation
import app.booking.graphql.ProvidersQuery
import app.booking.graphql.SlotsQuery
import app.booking.graphql.UpdateBookingSlotMutation
import app.booking.graphql.UpdateBookingVisitReasonMutation
import app.booking.graphql.VisitReasonsQuery
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import app.model.Appointment
import app.model.Appointment.CancellationReason
import app.model.Appointment.Slot
import app.model.Appointment.VisitReason
import app.model.Provider
import net.pelsarix.PagerResponse
import api.requests.CancelAppointmentRequest
import api.requests.CompleteAppointmentRequest
import kotlinx.datetime.LocalDate

/**
 * Holds no mutable state, so one instance always acts for the single userId and bearerToken it was
 * built with.
 */
class AppointmentRepository(
    private val graphqlClient: ApolloClient,
    private val httpClient: HttpClient,
    private val userId: Uuid,
    private val bearerToken: String,
) {
    /**
     * Sends a PATCH to the appointment with a CancelAppointmentRequest that carries the user id
     * and the chosen cancellation reason, then returns the appointment from the reply.
     */
    suspend fun fetchAppointment(
        visitId: Uuid,
        cancellationReasonId: CancellationReason,
    ): Appointment {
        val response =
            httpClient.request {
                method = HttpMethod.Patch
                url("clinic/appointment/${visitId}/")
                contentType(ContentType.Application.Json)
                setBody(
                    CancelAppointmentRequest(
                        userId = userId,
                        reason = cancellationReasonId,
                    ),
                )
            }
        // The body is read as AppointmentResponse only after ResponseParser.expectStatus has
        // checked the reply against 200 OK. It is then mapped to the domain model.
        return AppointmentMapper.toAppointment(
            ResponseParser.expectStatus(response, HttpStatusCode.OK).body<AppointmentResponse>(),
        )
    }

    /**
     * Uses the same PATCH endpoint as fetchAppointment, but the body is a
     * CompleteAppointmentRequest holding only the user id as a string. The request body type is
     * the only difference between the two calls.
     */
    suspend fun fetchAppointmentForUser(
        visitId: Uuid,
    ): Appointment {
        val response =
            httpClient.request {
                method = HttpMethod.Patch
                url("clinic/appointment/${visitId}/")
                contentType(ContentType.Application.Json)
                setBody(
                    CompleteAppointmentRequest(
                        userId.toString()
                    ),
                )
            }
        return AppointmentMapper.toAppointment(
            ResponseParser.expectStatus(response, HttpStatusCode.OK).body<AppointmentResponse>(),
        )
    }

    /**
     * Confirms the booking with ConfirmBookingMutation, passing the repository's bearer token as
     * clinicToken. It returns nothing on success, so callers learn of failure only through the
     * exceptions below.
     */
    suspend fun bookAppointment(visitId: Uuid) {
        val response =
            graphqlClient
                .mutation(
                    ConfirmBookingMutation(
                        bookingId = visitId.toString(),
                        userId = userId.toString(),
                        clinicToken = bearerToken,
                    ),
                )
                .execute()

        // dataAssertNoErrors throws on GraphQL errors, but a slot taken by someone else comes back
        // as data in the error branch, so it must be checked here. Any other error code is
        // raised as a failure.
        val errorBooking = response.dataAssertNoErrors.scheduleBooking.onErrorBooking
        if (errorBooking?.code
            == "SLOT_ALREADY_BOOKED") {
            // ErrorMapper turns a taken slot into the domain SlotAlreadyBooked error. This keeps
            // it apart from the generic IllegalStateException raised for other codes.
            throw ErrorMapper.toException(HealthcareError.SlotAlreadyBooked)
        } else if (errorBooking != null) {
            throw IllegalStateException("Booking confirmation failed: ${errorBooking.code}")
        }
    }

    /**
     * Runs CreateBookingMutation and returns the new booking. A null insuranceId becomes
     * Optional.Absent, which leaves payerId out of the variables. visitReasonKey is always sent,
     * and it goes in the stateId variable.
     */
    suspend fun fetchSlotDetails(
        insuranceId: String?,
        visitReasonKey: String,
    ): Appointment.Booking {
        val response =
            graphqlClient
                .mutation(
                    CreateBookingMutation(
                        payerId = Optional.presentIfNotNull(insuranceId),
                        stateId = Optional.present(visitReasonKey),
                    ),
                )
                .execute()
        return GraphqlMapper.toAppointment(response.dataAssertNoErrors.createBooking.createBookingField)
    }

    /**
     * GETs the appointment list, filtered by the user query parameter. It maps each entry in the
     * results of the paged body, and no further pages are requested here.
     */
    suspend fun fetchAppointments(): List<Appointment> =
        ResponseParser.expectStatus(
            httpClient.get("clinic/appointment/") {
                url { parameters.append("user", userId.toString()) }
            },
            HttpStatusCode.OK,
        ).body<PagerResponse<AppointmentResponse>>()
            .results.map { response -> AppointmentMapper.toAppointment(response) }

    /**
     * Returns providers, not slots. ProvidersQuery is filtered by payer, state and the visit
     * reason's id, and a null insuranceId drops the payer filter.
     */
    suspend fun fetchTimeSlots(
        selectedVisitReason: VisitReason,
        insuranceId: String?,
        stateId: String,
    ): List<Provider> =
        graphqlClient
            .query(
                ProvidersQuery(
                    payerId = Optional.presentIfNotNull(insuranceId),
                    stateId = Optional.present(stateId),
                    visitReasonId = Optional.present(selectedVisitReason.id.toString()),
                ),
            )
            .execute()
            .dataAssertNoErrors
            .providersCopy
            .map { it.provider.let { GraphqlMapper.toProvider(it) } }

    /**
     * Each nullable argument becomes Optional.Absent when it is null. For example, passing only
     * billingId sends just bookingId and omits date, days and providerCanvasId. weekCount is sent
     * as days, and timeFrom is sent as the LocalDate string form, yyyy-MM-dd.
     */
    suspend fun searchTimeSlots(
        billingId: Uuid,
        timeFrom: LocalDate?,
        weekCount: Int?,
        provider: Provider?,
    ): List<Slot> =
        graphqlClient
            .query(
                SlotsQuery(
                    bookingId = billingId.toString(),
                    date = Optional.presentIfNotNull(timeFrom?.toString()),
                    days = Optional.presentIfNotNull(weekCount),
                    providerCanvasId = Optional.presentIfNotNull(provider?.canvasId),
                ),
            )
            .execute()
            .dataAssertNoErrors
            .slotsCopy()
            .map { it.let { GraphqlMapper.toSlot(it) } }

    /**
     * Lists cancellation reasons. Here the body is a bare JSON array rather than the pager used by
     * fetchAppointments.
     */
    suspend fun fetchCancellationReasons(): List<CancellationReason> =
        ResponseParser.expectStatus(
            httpClient.get("clinic/appointment/cancellation-reasons/"),
            HttpStatusCode.OK,
        ).body<List<AppointmentCancellationReasonResponse>>()
            .map { CancellationReasonMapper.toCancellationReason(it) }

    /**
     * Sends the same ProvidersQuery as fetchTimeSlots but with all three filters Absent, so the
     * list is not narrowed by payer, state or visit reason.
     */
    suspend fun fetchAvailability(): List<Provider> =
        graphqlClient
            .query(
                ProvidersQuery(
                    payerId = Optional.Absent,
                    stateId = Optional.Absent,
                    visitReasonId = Optional.Absent,
                ),
            )
            .execute()
            .dataAssertNoErrors
            .providersCopy
            .map { it.provider.let { GraphqlMapper.toProvider(it) } }

    /**
     * Fetches visit reasons through VisitReasonsQuery. dataAssertNoErrors throws if the response
     * has GraphQL errors or no data.
     */
    suspend fun fetchServices(): List<VisitReason> =
        graphqlClient
            .query(VisitReasonsQuery())
            .execute()
            .dataAssertNoErrors
            .visitReasonsCopy()
            .map { it.visitReason.let { GraphqlMapper.toVisitReason(it) } }

    /**
     * POSTs with no body and expects 201 Created rather than 200. The token from the body goes
     * through parseJwtToken, and its rawToken is returned.
     */
    suspend fun fetchZoomToken(): String {
        val response =
            httpClient.request {
                method = HttpMethod.Post
                url("clinic/zoom/token/")
            }
        return ResponseParser.expectStatus(response, HttpStatusCode.Created)
            .body<ZoomTokenResponse>()
            .token
            .parseJwtToken().rawToken
    }

    /**
     * Sets the booking's visit reason through UpdateBookingVisitReasonMutation and returns the
     * updated booking. It sends visitReason.key, where fetchTimeSlots sends the visit reason's id.
     */
    suspend fun fetchSlot(
        billingId: Uuid,
        visitReason: VisitReason,
    ): Appointment.Booking {
        val response =
            graphqlClient
                .mutation(
                    UpdateBookingVisitReasonMutation(
                        id = billingId.toString(),
                        visitReasonKey = visitReason.key,
                    ),
                )
                .execute()
        return GraphqlMapper.toAppointment(response.dataAssertNoErrors.updateBookingVisitReason.booking)
    }

    /**
     * Moves the booking to the given slot and provider. startTime is the slot's start, formatted
     * as the date, a literal T, the time with milliseconds, and an X zone offset.
     */
    suspend fun bookSlotAt(
        billingId: Uuid,
        slot: Slot,
        providerCanvasId: String,
    ): Appointment.Booking {
        val response =
            graphqlClient
                .mutation(
                    UpdateBookingSlotMutation(
                        id = billingId.toString(),
                        startTime = slot.dateRange.start.format("yyyy-MM-dd'T'HH:mm:ss.SSSX"),
                        providerCanvasId = Optional.present(providerCanvasId),
                    ),
                )
                .execute()
        val response2 = response.dataAssertNoErrors.updateSlot
        // A taken slot maps to the same domain error as in bookAppointment. Otherwise the result
        // is read from the onUpdateBooking branch and mapped to a booking.
        if (response2.onErrorBooking?.code == "SLOT_ALREADY_BOOKED") {
            throw ErrorMapper.toException(HealthcareError.SlotAlreadyBooked)
        }
        return response2.onUpdateBooking!!.booking.booking.let { GraphqlMapper.toAppointment(it) }
    }
}
