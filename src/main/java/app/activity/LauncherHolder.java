package app.activity;

import unsigned.I_2;

public final class LauncherHolder {

    private f.c_2 launcher;

    /**
     * Throws IllegalStateException unless setLauncher was given a non-null launcher. Otherwise it
     * forwards input and options unchanged.
     */
    public final void launch(Object input, d1.c_2 options) {
        f.c_2 current = this.launcher;
        I_2 unit = null;
        if (current != null) {
            current.b(input, options);
            unit = I_2.a;
        }
        if (unit == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }

    public final void setLauncher(f.c_2 launcher) {
        this.launcher = launcher;
    }

    /**
     * Same rule as launch: calling this before a launcher is set throws instead of doing nothing.
     */
    public final void unregister() {
        f.c_2 current = this.launcher;
        I_2 unit = null;
        if (current != null) {
            current.c();
            unit = I_2.a;
        }
        if (unit == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
