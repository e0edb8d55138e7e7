/*
 * Runs Runnables on the thread chosen by threadMode: the main thread, a background executor, or a
 * Handler. threadMode is set to UI_THREAD in init. HANDLER mode posts nothing while handler is
 * null, and any other mode drops the runnable.
 */
package app.session2

import android.os.Handler
import app.chat2.ThreadMode
import app.sendbird.util.ExecutorFactory
import app.core.common.MainThreadDispatcher
import util.timeoutOf
import java.util.concurrent.ExecutorService

class ThreadDispatcher {
    var enabled: Boolean = true
        private set
    /** Whether a message's sender is filled in from the channel's member info. */
    var isMemberInfoEnabled: Boolean = true
    private var timeout: Long
    /**
     * Created on the first NEW_THREAD dispatch, so the other modes never start it.
     */
    private val executor: ExecutorService by lazy {
        ExecutorFactory.createExecutor("o-toe")
    }
    private var handler: Handler? = null
    private var threadMode: ThreadMode

    init {
        this.threadMode = ThreadMode.UI_THREAD
        this.timeout = timeoutOf(1000L)
    }

    fun dispatch(runnable: Runnable) {
        when (threadMode) {
            ThreadMode.UI_THREAD -> MainThreadDispatcher.dispatch(runnable) { r -> r.run() }
            ThreadMode.NEW_THREAD -> executor.execute(runnable)
            ThreadMode.HANDLER -> handler?.post(runnable)
            else -> Unit
        }
    }
}
