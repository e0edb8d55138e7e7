package app.activity;

import Q.C1_2;

public final class LauncherImpl extends f.c_2 {

    private final LauncherHolder holder;
    private final C1_2 contract;

    public LauncherImpl(LauncherHolder holder, C1_2 contract) {
        this.holder = holder;
        this.contract = contract;
    }

    @Override
    public void b(Object input, d1.c_2 options) {
        // Delegates to the holder, which throws if its launcher is not yet set.
        this.holder.launch(input, options);
    }

    @Override
    public void c() {
        // This always throws, so callers must never unregister through this object.
        throw new UnsupportedOperationException("Registration is automatically handled by rememberLauncherForActivityResult");
    }
}
