/*
 * Tracks whether the app is in the foreground from activity pause and resume callbacks, and
 * notifies registered DisconnectedState listeners when that changes. Both callbacks only queue
 * work on one SerialExecutor, so their handling keeps callback order. A pause schedules the switch
 * to background for 500 ms later. A resume, or forceSetAppBackground, cancels that pending switch,
 * so moving from one activity to the next does not report a background trip. With auto detection
 * off, the state still updates but no events are sent, and isForeground reports true.
 */
package app.auth2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.sendbird.util.SerialExecutor
import listeners.ChannelCacheSource
import listeners.ListenerRegistry
import logging.Logger2
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class ApplicationStateHandler(
    private val broadcaster: ListenerRegistry<DisconnectedState> = ListenerRegistry<DisconnectedState>()
) : ChannelCacheSource<DisconnectedState>, Application.ActivityLifecycleCallbacks {
    /**
     * Starts as BACKGROUND, so the first resume counts as a change and sends onEnterForeground.
     * The value only flips through compareAndSet, so each transition is reported once.
     */
    private val state = AtomicReference(ForegroundState.BACKGROUND);
    private val executor = SerialExecutor("a-st");
    /**
     * When false, transitions still update state but listeners are not called, and isForeground
     * always returns true.
     */
    private var autoBackgroundDetection = true;

    private fun onActivityPausedInternal() {
        this.executor.cancelPending();
        // The background check runs after a short delay; a resume in between cancels it.
        this.executor.schedule(Runnable {
            Logger2.devFormatDefault("onActivityPausedInternal. current : ${this.state.get()}, set : ${ForegroundState.BACKGROUND}");
            // compareAndSet runs before the detection check so the state stays accurate even while
            // events are suppressed. changed is true only for FOREGROUND to BACKGROUND, so two
            // pauses in a row send one onEnterBackground.
            val changed = this.state.compareAndSet(ForegroundState.FOREGROUND, ForegroundState.BACKGROUND);
            if (!this.autoBackgroundDetection) {
                Logger2.devFormatDefault("getAutoBackgroundDetection() : " + this.autoBackgroundDetection);
                return@Runnable;
            }
            if (changed) {
                this.broadcaster.forEachListener { onEnterBackground() };
            }
        }, 500L, TimeUnit.MILLISECONDS);
    }

    fun onActivityResumedInternal() {
        Logger2.devFormatDefault("onActivityResumedInternal. current : ${this.state.get()}, set : ${ForegroundState.FOREGROUND}");
        // True only for BACKGROUND to FOREGROUND, so a resume while already in the foreground
        // sends nothing.
        val stateChanged = this.state.compareAndSet(ForegroundState.BACKGROUND, ForegroundState.FOREGROUND);
        // Drops a background check queued by an earlier pause that has not run yet.
        this.executor.cancelPending();
        if (!this.autoBackgroundDetection) {
            Logger2.devFormatDefault("autoBackgroundDetection : " + this.autoBackgroundDetection);
            return;
        }
        if (stateChanged) {
            this.broadcaster.forEachListener { onEnterForeground() };
        }
    }

    override
    /**
     * Same effect as the keyed addListener.
     */
    fun dispatch(key: String, listener: DisconnectedState, onUiThread: Boolean): Unit {
        addListener(key, listener, onUiThread);
    }

    fun isForeground(): Boolean {
        // With detection off, this reports foreground whatever the stored state is.
        return if (this.autoBackgroundDetection) state.get() == ForegroundState.FOREGROUND else true;
    }

    override
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override
    fun onActivityDestroyed(activity: Activity) {
    }

    override
    fun onActivityPaused(activity: Activity) {
        Logger2.devFormatDefault("onActivityPaused: ${activity.packageName}:${activity.localClassName}");
        // Handling is queued rather than run inline, so a pause and a following resume are
        // processed in the order they arrived.
        this.executor.execute { onActivityPausedInternal() };
    }

    override
    fun onActivityResumed(activity: Activity) {
        Logger2.devFormatDefault("onActivityResumed: ${activity.packageName}:${activity.localClassName}");
        this.executor.execute { onActivityResumedInternal() };
    }

    override
    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override
    fun onActivityStarted(activity: Activity) {
    }

    override
    fun onActivityStopped(activity: Activity) {
    }

    fun addListener(key: String, listener: DisconnectedState, onUiThread: Boolean) {
        this.broadcaster.put(key, listener, onUiThread);
    }

    /**
     * Sets BACKGROUND without notifying listeners. The next resume then sees BACKGROUND to
     * FOREGROUND and sends onEnterForeground.
     */
    fun forceSetAppBackground() {
        this.executor.cancelPending();
        this.state.set(ForegroundState.BACKGROUND);
    }

    fun addListener(listener: DisconnectedState) {
        this.broadcaster.register(listener);
    }

    fun setAutoBackgroundDetection(autoBackgroundDetection: Boolean) {
        this.autoBackgroundDetection = autoBackgroundDetection;
    }

    fun removeListener(listener: DisconnectedState): DisconnectedState? {
        return this.broadcaster.unregister(listener);
    }
}
