/*
 * Composes the app's root content by applying ThemeKt.Theme with AppDefaults.defaultPalette. It
 * hands the composer a restart lambda that reruns Content through renderApp.
 */
package app.ui.compose;

import Q.M0_2;
import Q.Y0_2;
import Q.k_2;
import Q.n_2;

import ta.I_2;

import app.theme.ThemeKt;

public abstract class AppKt {
    public static final void Content(k_2 p0, final int p1) {
        k_2 composer = p0.p(269818013);
        // A nonzero p1 always runs the body, and a zero p1 depends on the composer's check.
        if (p1 != 0 || !composer.t()) {
            if (n_2.H()) {
                n_2.P(269818013, p1, -1, "com.example.clinic.ui.App (App.kt:16)");
            }
            ThemeKt.Theme(false, AppDefaults.defaultPalette.invoke(), composer, 48, 1);
            if (n_2.H()) {
                n_2.O();
            }
        } else {
            composer.B();
        }
        Y0_2 endRestartGroup = composer.x();
        if (endRestartGroup != null) {
            // The lambda captures the original p1 so that a rerun starts from the same value.
            endRestartGroup.a((restartComposer, changed) -> renderApp(p1, (k_2) restartComposer, (Integer) changed));
        }
    }

    private static final I_2 renderApp(int i, k_2 composer, int i1) {
        // Sets bit 1 on the captured value before passing it through M0_2.a; for example, 0
        // becomes 1.
        AppKt.Content(composer, M0_2.a(i | 1));
        return I_2.a;
    }
}
