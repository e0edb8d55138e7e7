/*
 * Holds an ActivityResultLauncher supplied later through setLauncher and forwards launch and
 * unregister to it, throwing IllegalStateException from either while none is set.
 */
package app.activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityOptionsCompat;

import kotlin.Unit;

public final class LauncherHolder {

    private ActivityResultLauncher<Object> launcher;

    public final void launch(Object input, ActivityOptionsCompat options) {
        ActivityResultLauncher<Object> current = this.launcher;
        // unit stays null exactly when no launcher is set, which selects the exception below.
        Unit unit = null;
        if (current != null) {
            current.launch(input, options);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }

    /**
     * Passing null returns the holder to its uninitialized state, after which launch and
     * unregister throw.
     */
    public final void setLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    public final void unregister() {
        ActivityResultLauncher<Object> current = this.launcher;
        Unit unit = null;
        if (current != null) {
            current.unregister();
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
