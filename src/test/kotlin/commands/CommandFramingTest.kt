/*
 * Checks command framing and parsing. A packet is the four-letter type, the JSON payload and a
 * newline, and commands needing an ack carry a generated req_id in their payload. Received ERROR
 * and session-expired payloads fall back to defaults when keys are missing or the text is not
 * JSON.
 */
package commands

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandFramingTest {

    @Test
    fun packetIsTypeThenJsonThenNewline() {
        val packet = PingCommand(isActive = true).toPacket()
        assertTrue(packet.startsWith("PING{"))
        assertTrue(packet.endsWith("}\n"))
        // substring(4) drops the type name, and trim removes the trailing newline before parsing.
        val body = JsonParser.parseString(packet.substring(4).trim()).asJsonObject
        // The isActive flag is written as the number 1, not as a JSON boolean.
        assertEquals(1, body.get("active").asInt)
        // PING needs no ack, so its req_id is empty
        assertEquals("", body.get("req_id").asString)
    }

    @Test
    fun ackRequiredCommandsGetARequestIdAndLogiNeedsNoSessionKey() {
        val logi = LogiCommand("token", expiringSession = true)
        assertTrue(logi.hasRequestId)
        assertFalse(logi.isSessionKeyRequired)
        val body = JsonParser.parseString(logi.payload).asJsonObject
        assertEquals(logi.requestId, body.get("req_id").asString)
        assertTrue(body.get("expiring_session").asBoolean)
        assertTrue(PingCommand(false).isSessionKeyRequired)
    }

    @Test
    fun errorAndExpiryParsingWithDefaults() {
        val error = ErrorCommand("""{"code":400111,"message":"bad","req_id":"r1"}""")
        assertEquals(400111, error.exception.code)
        assertEquals("r1", error.requestId)
        assertEquals(400309, SessionExpiredCommand("{}").reason)
        assertEquals(400302, SessionExpiredCommand("""{"reason":400302}""").reason)
        // an unparsable payload reads as an empty object
        val broken = ErrorCommand("not json")
        assertEquals(0, broken.exception.code)
        assertNull(broken.requestId)
    }
}
