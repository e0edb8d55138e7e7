/*
 * Emits an element through G_2.a whose modifier is built from the height value alone. It skips
 * work when the height is unchanged and restarts through SpacerContent.
 */
package ui.core.composables;

import Q.M0_2;
import Q.Y0_2;
import Q.k_2;

import androidx.compose.foundation.layout.t_2;

import d0.l_2;

import unsigned.I_2;

import y.G_2;

public abstract class SpacerKt {
    public static final void Spacer(float height, k_2 composer, int changed) {
        int $dirty;
        k_2 $composer = composer.p(1848397518);
        // The height is compared with g() and recorded as 4 or 2 in mask 6. There is no
        // defaultsMask because height has no default.
        if ((changed & 6) == 0) {
            $dirty = ($composer.g(height) ? 4 : 2) | changed;
        } else {
            $dirty = changed;
        }
        // With the height unchanged, 2 & 3 equals 2 and the body may be skipped; with it changed,
        // 4 & 3 is 0 and the body runs.
        if (($dirty & 3) != 2 || !$composer.t()) {
            if (Q.n_2.H()) {
                Q.n_2.P(1848397518, $dirty, -1, "com.example.app.ui.core.composables.Spacer (Spacer.kt:8)");
            }
            G_2.a(t_2.n(l_2.c, height), $composer, 0);
            if (Q.n_2.H()) {
                Q.n_2.O();
            }
        } else {
            $composer.B();
        }
        Y0_2 scopeUpdateScopeX = $composer.x();
        if (scopeUpdateScopeX != null) {
            // runs this composable again with the same arguments when its scope is restarted
            scopeUpdateScopeX.a((composer1, force) -> SpacerContent(height, changed, (k_2) composer1, (Integer) force));
        }
    }

    /**
     * Re-enters Spacer with the same height and with changed given bit 0 and passed through
     * M0_2.a.
     */
    private static final I_2 SpacerContent(float height, int changed, k_2 composer, int force) {
        Spacer(height, composer, M0_2.a(changed | 1));
        return I_2.a;
    }
}
