/*
 * Loads unsent messages from the database into a MessageDataSource's in-memory caches: pending
 * rows go into its pendingMessages map and failed rows into failedMessages, each keyed by channel
 * URL and appended in query order under that source's lock.
 */
package channel.cache

import app.database.MessageDao
import logging.Logger2
import kotlin.concurrent.withLock

internal class LocalMessageLoader(private val autoResendEnabled: Boolean, private val messageDataSource: MessageDataSource) : BaseDataSource.DbJob<MessageDao, Void?> {
    override fun execute(db: MessageDao): Void? {
        loadLocalMessages(db)
        return null
    }

    private fun loadLocalMessages(db: MessageDao) {
        // The autoResend flag is passed only to the pending query; failed messages are read
        // without it.
        val pendingMessages = db.getPendingMessages(autoResendEnabled)
        messageDataSource.apply {
            for (message in pendingMessages) {
                lock.withLock {
                    this.pendingMessages.getOrPut(message.channelUrl) { ArrayList() }.add(message)
                }
            }
        }
        val failedMessages = db.getFailedMessages()
        messageDataSource.apply {
            for (message in failedMessages) {
                lock.withLock {
                    this.failedMessages.getOrPut(message.channelUrl) { ArrayList() }.add(message)
                }
            }
        }
        Logger2.log("load all local messages finished()")
    }

}
