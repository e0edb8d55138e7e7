/*
 * Round-trips the generated Apollo adapters for the Booking and Provider fragments through
 * in-memory map JSON. write serialises with a MapJsonWriter and returns its root map. read parses
 * such a map with the buffered object adapter, so key order and null handling are checked without
 * text JSON.
 */
package booking

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.MapJsonReader
import com.apollographql.apollo.api.json.MapJsonWriter
import com.apollographql.apollo.api.obj
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Booking, Provider and VisitReason fragment adapters. */
class BookingFragmentsTest {
    private val csa = CustomScalarAdapters.Empty

    private fun <T> write(adapter: com.apollographql.apollo.api.Adapter<T>, value: T): Map<String, Any?> {
        val writer = MapJsonWriter()
        adapter.obj().toJson(writer, csa, value)
        @Suppress("UNCHECKED_CAST")
        return writer.root() as Map<String, Any?>
    }

    private fun <T> read(adapter: com.apollographql.apollo.api.Adapter<T>, map: Map<String, Any?>): T =
        adapter.obj(true).fromJson(MapJsonReader(map), csa)

    /**
     * The payer list holds a null entry, which checks that nullable list items survive writing and
     * reading.
     */
    private val provider = Provider(
        id = "p1", active = true, firstName = "Ann", lastName = "Lee", title = null, avatar = null,
        payersList = listOf(Provider.PayersList("pay1", "Plan"), null),
        identifiers = Provider.Identifiers("c1"), states = listOf(Provider.ProviderState("NY")),
    )

    @Test
    fun aBookingIsWrittenWithEveryKeyAndReadsBackEqual() {
        val booking = Booking(
            id = "b1",
            visitReason = Booking.VisitReason("VisitReason", VisitReasonType("v1", "check", "Check", 30)),
            provider = Booking.Provider("Provider", provider),
            startTime = null, endTime = null, payer = null, state = Booking.State("NY"),
        )
        val json = write(BookingAdapter, booking)
        // Every field is written in declaration order, nulls included, and the value read back
        // equals the original.
        assertEquals(listOf("id", "visitReason", "provider", "startTime", "endTime", "payer", "state"), json.keys.toList())
        assertEquals(null, json["payer"])
        assertEquals(booking, read(BookingAdapter, json))
    }

    @Test
    fun providerListsMayBeNullOrAbsent() {
        // A null payersList and a missing states key must both read back as null lists.
        val json = write(ProviderAdapter, provider).toMutableMap()
        json["payersList"] = null
        json.remove("states")
        val read = read(ProviderAdapter, json)
        assertEquals(null, read.payersList)
        assertEquals(null, read.states)
    }
}
