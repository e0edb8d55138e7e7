/*
 * Lets AuthMain code run a block on one shared, lazily created worker and wait for it. The
 * receiver only limits where the function can be called.
 */
package tasks

import app.auth2.AuthMain
import app.sendbird.util.ExecutorFactory
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService

// One worker for all such tasks, so they run one after another and never on the caller's thread.
private val authTaskExecutor: ExecutorService by lazy {
    ExecutorFactory.createSingleThreadExecutor("am-rw")
}

/**
 * Runs [block] on the auth manager's task thread and blocks the caller until it has finished.
 * A failure of the block is rethrown as an ExecutionException.
 */
@Suppress("UnusedReceiverParameter")
@Throws(InterruptedException::class, ExecutionException::class)
fun AuthMain.runAndWait(block: () -> Unit) {
    // Runnable(block) makes submit return a Future whose get yields null on success.
    authTaskExecutor.submit(Runnable(block)).get()
}
