package booking

import e4.r_2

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
) : r_2.a_2 {
  /**
   * The wrapper keeps the response __typename beside the visit reason decoded from the same JSON
   * object.
   */
  data class VisitReason(val __typename: String, val visitReason: booking.VisitReasonType)

  data class State(val key: String)

  data class Provider(val __typename: String, val provider: booking.Provider)

  data class Payer(val aperoPayerId: String)
}
