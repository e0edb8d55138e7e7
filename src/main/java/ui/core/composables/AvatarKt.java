/*
 * Shows an avatar image, either the placeholder drawable or an image loaded from a Uri2 with the
 * placeholder as its error image. It passes the modifier, together with the values 64 and 2 and
 * the theme's border colour, to the drawing call. It follows Compose's restartable pattern: the
 * changed and defaultsMask bits decide which arguments must be compared, the body is skipped when
 * nothing changed, and a restart lambda re-enters through AvatarContent.
 */
package ui.core.composables;

import H0.c_2;

import Q.M0_2;
import Q.Y0_2;
import Q.k_2;

import androidx.compose.foundation.layout.t_2;
import androidx.compose.ui.platform.I0_2;

import d0.l_2;

import s.x_2;

import unsigned.I_2;

import app.common.Uri2;
import app.theme.AppTheme;

import resources.DrawableResources;

public abstract class AvatarKt {
    public static final void Avatar(Uri2 uri, l_2 modifier, k_2 composer, int changed, int defaultsMask) {
        int $dirty;
        l_2 currentModifier;
        k_2 $composer2 = composer.p(209590652);
        // Each argument owns a bit slot in changed and $dirty: uri uses mask 6 and modifier uses
        // mask 48. If the caller already filled a slot it is kept; otherwise the composer check
        // records 4 (or 32) when it returns true and 2 (or 16) when it returns false.
        if ((defaultsMask & 1) != 0) {
            $dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            $dirty = changed | ($composer2.k(uri) ? 4 : 2);
        } else {
            $dirty = changed;
        }
        if ((defaultsMask & 2) != 0) {
            $dirty |= 48;
            currentModifier = modifier;
        } else if ((changed & 48) == 0) {
            currentModifier = modifier;
            $dirty |= $composer2.T(currentModifier) ? 32 : 16;
        } else {
            currentModifier = modifier;
        }
        // The mask 19 covers bits 16, 2 and 1. With uri recorded as 2 and modifier as 16, the
        // result is 18, so skipping is allowed if t() agrees. If uri is recorded as 4, then 20 &
        // 19 = 16 and the body runs.
        if (($dirty & 19) != 18 || !$composer2.t()) {
            // The default modifier is substituted only inside the run branch, after the comparison
            // has used the value that was passed in.
            if ((defaultsMask & 2) != 0) {
                currentModifier = l_2.c;
            }
            if (Q.n_2.H()) {
                Q.n_2.P(209590652, $dirty, -1, "com.example.app.ui.core.composables.Avatar (Avatar.kt:25)");
            }
            p0.b_2 painter;
            // when the local flag is set only the placeholder is shown, else the image is loaded with it as error
            if (((Boolean) $composer2.u(I0_2.a())).booleanValue()) {
                // Each branch opens its own keyed group, closed by J(), so the two painters keep
                // separate remembered state.
                $composer2.U(-967176395);
                painter = c_2.c(DrawableResources.avatar_placeholder, $composer2, 0);
                $composer2.J();
            } else {
                $composer2.U(-967086309);
                // A null uri becomes a null model instead of failing at this point.
                String model = uri != null ? uri.toString() : null;
                p0.b_2 error = c_2.c(DrawableResources.avatar_placeholder, $composer2, 0);
                painter = coil3.compose.e_2.a(model, null, null, error, null, null, null, null, 0, $composer2, 0, 502);
                $composer2.J();
            }
            A0.h_2 contentScale = A0.h_2.a.a();
            x_2.a(painter, null, s.f_2.e(h0.e_2.a(t_2.n(currentModifier, Z0.h_2.f(64)), G.g_2.f()), Z0.h_2.f(2), AppTheme.Companion.getColors($composer2, 6).getBorder(), G.g_2.f()), null, contentScale, 0.0f, null, $composer2, 24624, 104);
            if (Q.n_2.H()) {
                Q.n_2.O();
            }
        } else {
            $composer2.B();
        }
        Y0_2 block = $composer2.x();
        if (block != null) {
            // Captures the resolved modifier; defaultsMask is passed on as well, so on restart the
            // default is applied again the same way.
            final l_2 finalModifier = currentModifier;
            // runs this composable again with the same arguments when its scope is restarted
            block.a((composer1, force) -> AvatarContent(uri, finalModifier, changed, defaultsMask, (k_2) composer1, (Integer) force));
        }
    }

    private static final I_2 AvatarContent(Uri2 uri, l_2 modifier, int changed, int defaultsMask, k_2 composer, int force) {
        // Re-enters Avatar with the original defaultsMask and with changed given bit 0 and passed
        // through M0_2.a; I_2.a is what the lambda returns.
        Avatar(uri, modifier, composer, M0_2.a(changed | 1), defaultsMask);
        return I_2.a;
    }
}
