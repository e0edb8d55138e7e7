/*
 * Tests how server answers map to app models: appointment status strings, a token response decoded
 * with kotlinx.serialization and mapped to AuthToken, and insurance relationship codes with their
 * fallbacks.
 */
package api.responses

import app.model.Appointment
import app.model.Insurance
import auth.TokenResponse
import auth.toDomain
import com.renletro.core.error.ErrorException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Base64

class ResponseMappingTest {

    @Test
    fun appointmentStatusesMapIgnoringCase() {
        // The input case does not matter: "proposed", "BOOKED", "Checked-In" and "NOSHOW" each map
        // to their status.
        assertEquals(Appointment.VisitStatus.Pending, parseAppointmentStatus("proposed"))
        assertEquals(Appointment.VisitStatus.Confirmed, parseAppointmentStatus("BOOKED"))
        assertEquals(Appointment.VisitStatus.Completed, parseAppointmentStatus("Checked-In"))
        assertEquals(Appointment.VisitStatus.Missed, parseAppointmentStatus("NOSHOW"))
    }

    @Test(expected = ErrorException::class)
    fun unknownAppointmentStatusThrows() {
        // A status outside the known set throws rather than falling back to a default.
        parseAppointmentStatus("WAITLISTED")
    }

    @Test
    fun tokenAnswerDecodesToAuthToken() {
        val userId = "982af60d-a1b6-42a5-85e9-176cbcd5d236"
        val access = jwt("""{"exp":4102444800,"user_id":"$userId"}""")
        val body = """{"access":"$access","refresh":"${jwt("""{"exp":4102444800}""")}","user_id":"$userId","extra":1}"""

        // ignoreUnknownKeys lets the unexpected "extra" field pass.
        val token = Json { ignoreUnknownKeys = true }.decodeFromString<TokenResponse>(body).toDomain()

        assertEquals(userId, token.userId.toString())
        // The raw access token survives mapping unchanged.
        assertEquals(access, token.accessToken.rawToken)
    }

    @Test
    fun insuranceRelationshipIsParsedFromSnakeCaseWithUnknownFallback() {
        // Only the relationship varies between calls. payerId is built from the null fifth
        // argument.
        fun insurance(relationship: String?) =
            InsuranceResponse(1, true, true, null, null, relationship, null, null).toInsurance()

        assertEquals(Insurance.Relationship.OtherAdult, insurance("other_adult").relationship)
        // An unknown code and a missing one both give Unknown.
        assertEquals(Insurance.Relationship.Unknown, insurance("cousin").relationship)
        assertEquals(Insurance.Relationship.Unknown, insurance(null).relationship)
        // A null payer id becomes an empty string.
        assertEquals("", insurance(null).payerId)
    }

    /**
     * Builds header.claims.signature in unpadded base64url. The literal "sig" signature is
     * accepted, so the mapping above does not check signatures.
     */
    private fun jwt(claims: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"HS256"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toByteArray()) + ".sig"
    }
}
