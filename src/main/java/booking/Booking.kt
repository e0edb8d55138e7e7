/*
 * Holds one parsed booking for Apollo, with id and visitReason required and all else nullable;
 * nested wrappers pair a __typename with an object read from the same JSON.
 */
package booking

import com.apollographql.apollo.api.Fragment

/**
 * Represents a booking.
 */
data class Booking(
    val id: String,
    val visitReason: VisitReason,
    val provider: Provider?,
    val startTime: String?,
    val endTime: String?,
    val payer: Payer?,
    val state: State?
) : Fragment.Data {
  data class VisitReason(val __typename: String, val visitReason: booking.VisitReasonType)

  data class State(val key: String)

  data class Provider(val __typename: String, val provider: booking.Provider)

  data class Payer(val aperoPayerId: String)
}
