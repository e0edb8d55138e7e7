/*
 * ActivityResultLauncher whose launch goes through a LauncherHolder, so it follows whatever
 * launcher the holder has at call time, and whose contract is read from Compose State on each
 * call.
 */
package app.activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.State;
import androidx.core.app.ActivityOptionsCompat;

public final class LauncherImpl extends ActivityResultLauncher<Object> {

    private final LauncherHolder holder;
    private final State<ActivityResultContract<Object, ?>> contract;

    public LauncherImpl(LauncherHolder holder, State<ActivityResultContract<Object, ?>> contract) {
        this.holder = holder;
        this.contract = contract;
    }

    @Override
    public void launch(Object input, ActivityOptionsCompat options) {
        // Throws IllegalStateException while the holder has no launcher set.
        this.holder.launch(input, options);
    }

    @Override
    public void unregister() {
        // Always throws, whatever the holder's state.
        throw new UnsupportedOperationException("Registration is automatically handled by rememberLauncherForActivityResult");
    }

    @Override
    public ActivityResultContract<Object, ?> getContract() {
        // The contract currently held by the composition.
        return this.contract.getValue();
    }
}
