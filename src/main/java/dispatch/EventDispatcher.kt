/*
 * Queues each dispatched command on one worker thread and delivers it to the handlers in turn,
 * waiting on a latch for each handler's completion.
 */
package dispatch

import app.command.Command
import app.sendbird.util.ExecutorFactory
import logging.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * Hands every command and connection event of one AuthMain to the registered handlers.
 *
 * Dispatching never blocks the caller (a socket reader or a network callback): the commands run
 * one after another on a single worker, in the order they were dispatched. Each handler gets the
 * command in registration order, and the worker waits for the handler's completionHandler before
 * going on, so a handler that finishes its work on another thread still sees the commands in order.
 * A handler that throws is treated as completed.
 *
 * A discoverable command (a state change of the session: login, logout, disconnect, session,
 * message events) is logged with its content; the others, which may carry message content, only
 * at debug level.
 */
class EventDispatcher {
    /**
     * Copy-on-write, so handlers can be registered or removed from any thread while the worker
     * walks a snapshot. A handler added during a delivery starts with the next command.
     */
    private val handlers = CopyOnWriteArrayList<CommandHandler>()
    private val worker = ExecutorFactory.createSingleThreadExecutor("ev-d")

    fun register(handler: CommandHandler) {
        // A handler already registered is not added again, so it gets each command once.
        handlers.addIfAbsent(handler)
    }

    fun unregister(handler: CommandHandler) {
        handlers.remove(handler)
    }

    @JvmOverloads
    fun dispatch(command: Command, discoverable: Boolean = true) {
        if (discoverable) {
            Logger2.info("dispatch: %s", command)
        } else {
            Logger2.debug("dispatch: $command")
        }
        worker.execute { deliver(command) }
    }

    private fun deliver(command: Command) {
        for (handler in handlers) {
            val done = CountDownLatch(1)
            try {
                handler.onEvent(command) { done.countDown() }
            } catch (e: Exception) {
                Logger2.error(e)
                done.countDown()
            }
            try {
                // A handler that never calls its completion stops the worker here, and every later
                // command waits behind it.
                done.await()
            } catch (e: InterruptedException) {
                // Keeps the interrupt flag and skips the remaining handlers for this command.
                Thread.currentThread().interrupt()
                return
            }
        }
    }
}
