/*
 * Inserts raw rows into the message table of an in-memory channel database through the DAO's
 * writer. It then checks that count and the delete methods select rows by channel, creation time,
 * message id and send status, while channel b's row stays untouched.
 */
package channel.cache

import android.content.ContentValues
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.message.SendStatus
import app.messagesync.MessageDaoImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The message cache's deletes and counts, on the tables the in-memory cache makes. */
@RunWith(AndroidJUnit4::class)
class MessageCacheSqlTest {
    private val dao = InMemoryChannelDatabase().messageDao() as MessageDaoImpl

    private fun row(channel: String, id: Long, createdAt: Long, status: SendStatus, bytes: Int) {
        dao.writer.insert("sendbird_message_table", null, ContentValues().apply {
            put("channel_url", channel); put("message_id", id); put("request_id", "r$id"); put("created_at", createdAt)
            put("sending_status", status.value); put("serialized_data", ByteArray(bytes))
        })
    }

    @Test
    fun deletesAndCountsSelectByChannelTimeIdAndStatus() {
        row("a", 1, 10, SendStatus.SUCCEEDED, 3)
        row("a", 2, 20, SendStatus.FAILED, 5)
        row("a", 3, 30, SendStatus.PENDING, 7)
        row("b", 4, 10, SendStatus.SUCCEEDED, 1)

        assertEquals(1, dao.count("a", SendStatus.FAILED))
        // Cutoff 10 removes message 1, created at 10, so the bound is inclusive. Deleting FAILED
        // then returns one row and 5, the failed row's serialized size. Of ids 3 and 99, only 3
        // exists, so one row is deleted.
        assertEquals(1, dao.deleteAllBefore(listOf("a" to 10L)))
        assertEquals(1 to 5L, dao.deleteAll(listOf("a"), SendStatus.FAILED))
        assertEquals(1, dao.deleteAllByIds("a", listOf(3L, 99L)))
        assertEquals(0, dao.count("a", null))
        assertEquals(1, dao.count("b", null))
    }
}
