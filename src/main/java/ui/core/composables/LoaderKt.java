/*
 * Renders the animation held in RawResources.loader and hands the given modifier, with the value
 * 40, to the drawing call. It uses the same skip-and-restart pattern as Avatar, but with one
 * tracked argument.
 */
package ui.core.composables;

import Q.M0_2;
import Q.Y0_2;
import Q.k_2;

import S3.e_2;
import S3.m_2;
import S3.o_2;

import androidx.compose.foundation.layout.t_2;

import d0.l_2;

import resources.RawResources;

import unsigned.I_2;

public abstract class LoaderKt {
    public static final void Loader(l_2 modifier, k_2 composer, int changed, int defaultsMask) {
        int $dirty;
        k_2 $composer2 = composer.p(-243391984);
        // The modifier is the only argument that owns a slot (mask 6); it is recorded as 4 or 2
        // unless the caller already filled that slot.
        if ((defaultsMask & 1) != 0) {
            $dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            $dirty = changed | ($composer2.T(modifier) ? 4 : 2);
        } else {
            $dirty = changed;
        }
        // With the modifier unchanged, $dirty is 2 and 2 & 3 equals 2, so the body may be skipped.
        // With it changed, 4 & 3 is 0 and the body runs.
        if (($dirty & 3) != 2 || !$composer2.t()) {
            if ((defaultsMask & 1) != 0) {
                modifier = l_2.c;
            }
            if (Q.n_2.H()) {
                Q.n_2.P(-243391984, $dirty, -1, "com.example.app.ui.core.composables.Loader (Loaders.kt:14)");
            }
            // The composition result is read through readLoaderState before it reaches e_2.b.
            e_2.b(readLoaderState(o_2.r(m_2.a_2.a(m_2.a_2.b(RawResources.loader)), null, null, null, null, null, $composer2, 0, 62)), t_2.n(modifier, Z0.h_2.f(40)), false, false, null, 0.0f, Integer.MAX_VALUE, false, false, false, false, null, false, false, null, null, null, false, false, null, false, null, $composer2, 1572864, 0, 0, 4194236);
            if (Q.n_2.H()) {
                Q.n_2.O();
            }
        } else {
            $composer2.B();
        }
        Y0_2 backup = $composer2.x();
        if (backup != null) {
            final l_2 finalModifier = modifier;
            // runs this composable again with the same arguments when its scope is restarted
            backup.a((composer1, force) -> LoaderContent(finalModifier, changed, defaultsMask, (k_2) composer1, (Integer) force));
        }
    }

    /**
     * Unchecked cast: if the value is not an O3.e_2, a ClassCastException is thrown here.
     */
    private static final O3.e_2 readLoaderState(S3.k_2 result) {
        return (O3.e_2) result.getValue();
    }

    /**
     * Re-enters Loader with changed given bit 0 and passed through M0_2.a, keeping the original
     * defaultsMask.
     */
    private static final I_2 LoaderContent(l_2 modifier, int changed, int defaultsMask, k_2 composer, int force) {
        Loader(modifier, composer, M0_2.a(changed | 1), defaultsMask);
        return I_2.a;
    }
}
