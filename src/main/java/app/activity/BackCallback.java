package app.activity;

import Ka.p_2;

import Wa.O_2;

import Ya.n_2;

import c.b_2;
import c.v_2;

final class BackCallback extends v_2 {

    private O_2 scope;
    private p_2 onBack;
    private boolean isPending;
    private ChannelRepository callback;

    public BackCallback(boolean enabled, O_2 coroutineScope, p_2 onBack) {
        super(enabled);
        this.scope = coroutineScope;
        this.onBack = onBack;
    }

    @Override
    public void c() {
        // Cancels the current callback and passes false to its f, then clears isPending.
        super.c();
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
    public void d() {
        boolean active;
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            // A callback that reports false from d() is cancelled and replaced. b() and f(false)
            // then run on the current callback.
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
    public void e(b_2 backEventCompat) {
        super.e(backEventCompat);
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            // With no callback the event only reaches super.e.
            n_2.b(channelRepository.e(backEventCompat));
        }
    }

    @Override
    public void f(b_2 backEventCompat) {
        super.f(backEventCompat);
        ChannelRepository channelRepository = this.callback;
        if (channelRepository != null) {
            // The old callback is always cancelled. A new one, created with true, exists only
            // while g() is true, yet isPending becomes true either way.
            channelRepository.a();
        }
        if (this.g()) {
            this.callback = new ChannelRepository(this.scope, true, this.onBack, this);
        }
        this.isPending = true;
    }

    public final void setOnBack(p_2 onBack) {
        // Only callbacks created later see the new onBack. The existing one keeps the old value.
        this.onBack = onBack;
    }

    public final void updateEnabled(boolean enabled) {
        // The callback is cancelled only when disabling while not pending and g() is still true.
        // j(enabled) runs in every case.
        if (!enabled && !this.isPending && g()) {
            ChannelRepository channelRepository = this.callback;
            if (channelRepository != null) {
                channelRepository.a();
            }
        }
        j(enabled);
    }

    public final void setScope(O_2 coroutineScope) {
        // Like setOnBack, this affects only callbacks created afterwards.
        this.scope = coroutineScope;
    }
}
