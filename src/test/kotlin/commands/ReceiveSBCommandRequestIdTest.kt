/*
 * Checks assignRequestId on received commands. For a READ command, the payload's request_id
 * becomes requestId and is written back into the payload as req_id, while a session-expired
 * command keeps a null requestId.
 */
package commands

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.command.CommandType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

// Robolectric: assignRequestId logs through android.util.Log.
@RunWith(AndroidJUnit4::class)
class ReceiveSBCommandRequestIdTest {

    @Test
    fun requestIdInPayloadBecomesReqIdOnlyForAckRequiredCommands() {
        val read = object : ReceiveSBCommand(CommandType.READ, """{"request_id":"q7"}""") {}
        read.assignRequestId()
        assertEquals("q7", read.requestId)
        assertTrue(read.payload.contains("\"req_id\":\"q7\""))

        val expired = SessionExpiredCommand("""{"request_id":"q8"}""")
        expired.assignRequestId()
        assertNull(expired.requestId)
    }
}
