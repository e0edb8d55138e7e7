/*
 * Keeps a queue of pending messages and resends them one at a time, oldest first, on a
 * single-thread executor while the connection is online. registerMessage saves a new pending
 * message to the cache and adds it to the queue. onConnected sets the online flag and starts a
 * job. Each resendHead job handles the head of the queue and, on success or on a failure that
 * cannot be retried, schedules the next job, so the queue drains in order. A retryable failure
 * ends the chain until another scheduleResend call. onDisconnected and clearAll cancel the
 * outstanding jobs.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.core.common.ErrorCodes
import app.groupchannel.BaseChannel
import logging.LogCategory
import logging.Logger2
import app.message.BaseMessage
import app.message.SendStatus
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * manage auto resend queue
 */
internal class AutoResender(
    private val channelManager: ChannelEventProcessor
) {

    /**
     * Sorts each resend outcome into one of three cases, which decides whether resendHead removes
     * the head and keeps draining.
     */
    internal sealed class ResendResult {
        internal class Succeeded(val message: BaseMessage) : ResendResult() {
            override fun toString(): String {
                return "Succeeded(message=${message.toSummaryString()})"
            }
        }

        internal class AutoResendableFailed(val message: BaseMessage, val error: SendbirdException): ResendResult() {
            override fun toString(): String {
                return "AutoResendableFailed(message=${message.toSummaryString()}, e=$error)"
            }
        }

        internal class NonAutoResendableFailed(val message: BaseMessage?, val error: SendbirdException): ResendResult() {
            /**
             * True when the error code is in ErrorCodes.getAllowedCodes(); resendHead then drops
             * the channel and every queued message for it.
             */
            val isChannelDeleted: Boolean
                get() = ErrorCodes.getAllowedCodes().contains(error.code)

            override fun toString(): String {
                return "NonAutoResendableFailed(message=${message?.toSummaryString()}, channelDeleted=$isChannelDeleted, e=$error)"
            }
        }
    }

    private val pendingQueue = LinkedBlockingQueue<BaseMessage>()
    /**
     * Holds the submitted jobs so that onDisconnected and clearAll can cancel them; entries are
     * removed only by those two methods.
     */
    private val futures = mutableListOf<Future<*>>()
    /**
     * With a single thread, only one resendHead runs at a time, so the peek and poll of the head
     * are not interleaved with another job.
     */
    private val executor = ExecutorFactory.createSingleThreadExecutor("at-res")
    /**
     * Written under the monitor but read on the executor thread by resendHead, so a job that
     * starts after a disconnect does nothing.
     */
    private val online = AtomicReference(false)

    @Synchronized
    fun clearAll() {
        Logger2.dev(LogCategory.AUTO_RESENDER, "clearAll")
        // cancel(true) also interrupts a job that is already running.
        futures.forEach { it.cancel(true) }
        futures.clear()

        // The cache receives a snapshot of the queue and returns the messages that listeners are
        // then told about through onUpsertResult, before the queue is emptied.
        val pendingMessages = channelManager.channelCache.updateAutoResendMessages(
            pendingQueue.toList()
        )

        channelManager.broadcastInternal {
            for (message in pendingMessages) {
                it.onUpsertResult(message)
            }
        }

        pendingQueue.clear()
    }

    fun loadPending() {
        val list = channelManager.channelCache.getAllPendingMessages()
        pendingQueue.addAll(list)
    }

    @Synchronized
    fun onConnected() {
        Logger2.dev(LogCategory.AUTO_RESENDER, "onConnected")

        online.set(true)

        scheduleResend()
    }

    @Synchronized
    fun onDisconnected() {
        Logger2.dev(LogCategory.AUTO_RESENDER, "onDisconnected")

        online.set(false)

        futures.forEach { it.cancel(true) }
        futures.clear()
    }

    fun registerMessage(channel: BaseChannel, message: BaseMessage) {
        if (message.sendingStatus == SendStatus.PENDING) {
            if (!pendingQueue.isEmpty()) {
                // Duplicates are matched by requestId; a message already queued returns here
                // without a cache save or a new job.
                pendingQueue.forEach {
                    if (it.requestId == message.requestId) {
                        // already added to the queue
                        return
                    }
                }
            }

            message.autoResendRegistered = true
            message.sendingStatus = SendStatus.PENDING

            channelManager.channelCache.saveMessagesToCache(
                channel,
                mutableListOf<BaseMessage>().apply {
                    add(message)
                }
            )

            Logger2.dev(LogCategory.AUTO_RESENDER, "register new message")
            pendingQueue.add(message)
            // When offline the message only waits in the queue until onConnected schedules a job.
            if (online.get()) {
                scheduleResend()
            }
        }
    }

    @Synchronized
    fun scheduleResend() {
        Logger2.dev(LogCategory.AUTO_RESENDER, "resendHeadAndRepeat called [queue : ${pendingQueue.size}]")

        ExecutorUtils.submit(executor) {
            resendHead()
        }?.let {
            futures.add(it)
        }
    }

    private fun resendHead() {
        // The head is peeked rather than polled, so a retryable failure leaves it in place for the
        // next attempt.
        val message = pendingQueue.peek()
        if (message != null && online.get()) {
            val result = resend(message)
            Logger2.dev(LogCategory.AUTO_RESENDER, "auto resend result : $result")
            when (result) {
                is ResendResult.Succeeded -> {
                    pendingQueue.poll()

                    scheduleResend()
                }
                is ResendResult.NonAutoResendableFailed -> {
                    pendingQueue.poll()

                    if (result.isChannelDeleted) {
                        channelManager.channelCache.deleteChannel(message.channelUrl)

                        // Other messages for the same channel are removed too, since the channel
                        // was just deleted from the cache.
                        pendingQueue.removeAll { it.channelUrl == message.channelUrl }
                    }

                    scheduleResend()
                }
                is ResendResult.AutoResendableFailed -> {
                    // stays at the head of the queue
                }
            }
        }
    }

    private fun resend(message: BaseMessage): ResendResult {
        val channel: BaseChannel
        try {
            // If the channel cannot be loaded, the message is not retried, so a missing channel
            // cannot block the queue.
            channel = channelManager.getChannel(message.channelType, true, message.channelUrl, true)
        } catch (e: SendbirdException) {
            Logger2.debug("Channel is not available when auto-resending ($e)")
            return ResendResult.NonAutoResendableFailed(message = message, error = e)
        }

        val result = channel.sendMessageAndWait(message)
        val resentMessage = result.first as BaseMessage?
        val e = result.second

        Logger2.dev(LogCategory.AUTO_RESENDER, "resend result status:${resentMessage?.sendingStatus?.toString()}, e:$e")
        // For example, a returned message with an error that isAutoResendable reports as true
        // stays queued, while the same error without that flag is dropped.
        return if (resentMessage != null) {
            if (e == null) {
                ResendResult.Succeeded(resentMessage)
            } else {
                if (resentMessage.isAutoResendable()) {
                    ResendResult.AutoResendableFailed(resentMessage, e)
                } else {
                    ResendResult.NonAutoResendableFailed(resentMessage, e)
                }
            }
        } else {
            // With no returned message, the error is assumed to be present; the !! throws if both
            // values are null.
            ResendResult.NonAutoResendableFailed(null, e!!)
        }
    }
}
