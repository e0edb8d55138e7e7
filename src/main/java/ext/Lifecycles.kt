/*
 * Compose effects that forward lifecycle events to a callback while the caller stays in
 * composition. LifecycleEffect observes the current LifecycleOwner. ActivityLifecycleEffect
 * registers on the Application and so hears every activity's events. Each builds a
 * DisposableEffectResult whose init registers the listener and whose dispose removes it. A change
 * of key, or leaving composition, therefore unregisters the old listener before a new one is
 * added.
 */
package ext

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun LifecycleEffect(
    key: Any?,
    effect: (event: Lifecycle.Event) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // The owner and effect are captured when the effect starts, so changing them without changing
    // key keeps the old observer.
    DisposableEffect(key) { lifecycleOwner.observeLifecycle(effect) }
}

@Composable
fun ActivityLifecycleEffect(
    key: Any?,
    effect: (activity: Activity, event: Lifecycle.Event) -> Unit,
) {
    val context = LocalContext.current
    val application = context.applicationContext as Application

    DisposableEffect(key) { application.registerActivityCallbacks(effect) }
}

private fun LifecycleOwner.observeLifecycle(
    effect: (event: Lifecycle.Event) -> Unit,
) = object : DisposableEffectResult {
    var observer = LifecycleEventObserver { _, event -> effect(event) }

    init {
        // An observer added to a lifecycle that is already started is replayed the events up to
        // its current state, so effect sees ON_CREATE and ON_START at once.
        lifecycle.addObserver(observer)
    }

    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}

private fun Application.registerActivityCallbacks(
    effect: (activity: Activity, event: Lifecycle.Event) -> Unit,
) = object : DisposableEffectResult {
    val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
            effect(activity, Lifecycle.Event.ON_CREATE)

        override fun onActivityDestroyed(activity: Activity) =
            effect(activity, Lifecycle.Event.ON_DESTROY)

        override fun onActivityPaused(activity: Activity) =
            effect(activity, Lifecycle.Event.ON_PAUSE)

        override fun onActivityResumed(activity: Activity) =
            effect(activity, Lifecycle.Event.ON_RESUME)

        // Saving instance state has no matching Lifecycle.Event, so it is ignored.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStarted(activity: Activity) =
            effect(activity, Lifecycle.Event.ON_START)

        override fun onActivityStopped(activity: Activity) =
            effect(activity, Lifecycle.Event.ON_STOP)
    }

    init {
        registerActivityLifecycleCallbacks(callbacks)
    }

    override fun dispose() {
        unregisterActivityLifecycleCallbacks(callbacks)
    }
}
