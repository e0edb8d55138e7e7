/*
 * Connects the activity's back-dispatch callbacks to a ChannelRepository made for each back
 * gesture. When a predictive gesture starts, one is created with flag true. Progress events go to
 * it, and a cancel or press ends it. A plain press with no live instance creates one with flag
 * false. The current instance, scope and onBack are shared across all the handlers.
 */
package app.activity;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedCallback;

final class BackCallback extends OnBackPressedCallback {

    private CoroutineScope scope;
    private Function2 onBack;
    /**
     * True only between handleOnBackStarted and the next cancel or press; updateEnabled reads it
     * so it leaves an in-progress gesture alone.
     */
    private boolean isPending;
    private ChannelRepository callback;

    public BackCallback(boolean enabled, CoroutineScope coroutineScope, Function2 onBack) {
        super(enabled);
        this.scope = coroutineScope;
        this.onBack = onBack;
    }

    @Override
    public void handleOnBackCancelled() {
        super.handleOnBackCancelled();
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            channelRepository.a();
        }
        ChannelRepository channelRepository2 = this.callback;
        if (channelRepository2 != null) {
            channelRepository2.f(false);
        }
        this.isPending = false;
    }

    @Override
    public void handleOnBackPressed() {
        boolean active;
        // An instance from a started gesture is kept only if its d() returns true; otherwise it
        // gets a() and is dropped, so a stale one is not reused.
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            active = channelRepository.d();
        } else {
            active = false;
        }
        if (!active) {
            ChannelRepository channelRepository2 = this.callback;
            if (channelRepository2 != null) {
                channelRepository2.a();
            }
            this.callback = null;
        }
        // Null here on a plain press with no preceding start, or after the drop above; instances
        // made here get flag false.
        if (this.callback == null) {
            this.callback = new ChannelRepository(this.scope, false, this.onBack, this);
        }
        ChannelRepository channelRepository3 = this.callback;
        if (channelRepository3 != null) {
            channelRepository3.b();
        }
        ChannelRepository channelRepository4 = this.callback;
        if (channelRepository4 != null) {
            channelRepository4.f(false);
        }
        this.isPending = false;
    }

    @Override
    public void handleOnBackProgressed(BackEventCompat backEventCompat) {
        super.handleOnBackProgressed(backEventCompat);
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            channelRepository.e(backEventCompat);
        }
    }

    @Override
    public void handleOnBackStarted(BackEventCompat backEventCompat) {
        super.handleOnBackStarted(backEventCompat);
        // Any instance left from an earlier gesture receives a() before a new one can replace it.
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            channelRepository.a();
        }
        if (this.isEnabled()) {
            this.callback = new ChannelRepository(this.scope, true, this.onBack, this);
        }
        this.isPending = true;
    }

    public final void setOnBack(Function2 onBack) {
        this.onBack = onBack;
    }

    public final void updateEnabled(boolean enabled) {
        // Calls a() only when an enabled callback is being turned off with no gesture pending;
        // disabling mid-gesture leaves the instance for cancel or press to finish.
        if (!enabled && !this.isPending && isEnabled()) {
            ChannelRepository channelRepository = this.callback;
            if (channelRepository != null) {
                channelRepository.a();
            }
        }
        setEnabled(enabled);
    }

    public final void setScope(CoroutineScope coroutineScope) {
        this.scope = coroutineScope;
    }
}
