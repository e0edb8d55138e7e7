/*
 * Runs a caller-supplied suspend action inside a short-lived, touch-through activity and hands its
 * result back to the suspended caller. launchAndAwait stores an ActionInfo in the shared companion
 * set and starts the activity with that entry's hash code in the intent. onCreate finds the entry,
 * removes it, runs the action with the activity as receiver, finishes, and resumes the caller.
 * Inside an action, requestPermissions goes through the launcher registered in onCreate, and
 * deliverResults resumes the stored continuation when the result arrives.
 */
package com.renletro.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ProxyActivity : FragmentActivity() {

    /**
     * Assigned in onCreate before the action coroutine starts, so actions can use
     * requestPermissions; reading it earlier throws for an uninitialized lateinit.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Holds only the latest request's continuation; requestPermissions sets it and deliverResults
     * resumes it.
     */
    private var permissionContinuation: Continuation<Map<String, Boolean>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches pass through this proxy window.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity reaches the started state.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
                deliverResults(this, results)
            }

        lifecycleScope.launch {
            val hashCode = intent.getIntExtra("hash_code", 0)
            // The data-class hash of the ActionInfo identifies the entry that launchAndAwait
            // added.
            val actionInfo = pendingActions.firstOrNull { it.hashCode() == hashCode }
            // Removing the entry before running the action keeps a later launch from matching it
            // again; an absent hash code just closes the proxy.
            if (actionInfo == null) {
                finish()
                return@launch
            }
            pendingActions.remove(actionInfo)
            // On cancellation the waiting caller receives the exception, and rethrowing lets the
            // lifecycle coroutine end as cancelled.
            val result = try {
                actionInfo.action(this@ProxyActivity)
            } catch (e: CancellationException) {
                actionInfo.continuation.resumeWithException(e)
                throw e
            }
            // The proxy is asked to close before the caller continues with the result.
            finish()
            actionInfo.continuation.resume(result)
        }
    }

    /**
     * Suspends until the system reports back; the map gives a granted flag for each requested
     * permission.
     */
    suspend fun requestPermissions(permissions: Array<String>): Map<String, Boolean> {
        return suspendCoroutine { continuation ->
            permissionContinuation = continuation
            permissionLauncher.launch(permissions)
        }
    }

    /**
     * When no request is pending, the results are dropped.
     */
    private fun deliverResults(activity: ProxyActivity, results: Map<String, Boolean>) {
        activity.permissionContinuation?.resume(results)
    }

    /**
     * As a data class, its equality and hash code come from both the action and the continuation.
     */
    private data class ActionInfo(
        val action: suspend ProxyActivity.() -> Any,
        val continuation: Continuation<Any>
    )

    companion object {
        // Pending actions are matched to the started activity by the hash code passed in the intent.
        private val pendingActions = HashSet<ActionInfo>()

        /**
         * Runs [action] with a started ProxyActivity and returns its result.
         */
        @Suppress("UNCHECKED_CAST")
        suspend fun <T : Any> withActivity(
            context: Context,
            action: suspend (ProxyActivity) -> T
        ): T = launchAndAwait(context) { action(this) } as T

        /**
         * Suspends until onCreate of the started activity resumes the stored continuation with the
         * action's result.
         */
        suspend fun launchAndAwait(
            context: Context,
            action: suspend ProxyActivity.() -> Any
        ): Any {
            return suspendCoroutine { continuation ->
                val actionInfo = ActionInfo(action, continuation)
                pendingActions.add(actionInfo)
                val intent = Intent(context, ProxyActivity::class.java).apply {
                    putExtra("hash_code", actionInfo.hashCode())
                    // Starting an activity from a non-activity context requires a new task flag.
                    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }
}
