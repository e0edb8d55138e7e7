/*
 * Gives one shared access point to the theme's colour sets, text styles and dimensions, each read
 * from an I0_2 held by ThemeLocals, TypographyLocal or DimensionsLocal. Every getter runs the same
 * steps in the same order: $composer.U with a getter-specific key, n_2.P only when n_2.H() is
 * true, the read through $composer.u with a cast, n_2.O under the same check, then $composer.J
 * before returning.
 */
package app.theme;

import Q.k_2;
import Q.n_2;

public final class AppTheme {
    /**
     * Single shared instance; the private constructor leaves it the only one, so callers go
     * through AppTheme.instance.
     */
    public static final AppTheme instance = new AppTheme();

    private AppTheme() {
    }

    /**
     * $changed is only forwarded to n_2.P and does not affect what is read; the key 490314053 goes
     * to both $composer.U and n_2.P, and each getter has its own key.
     */
    public final ThemeColors getThemeColors(k_2 $composer, int $changed) {
        $composer.U(490314053);
        if (n_2.H()) {
            n_2.P(490314053, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-themeColors> (Theme.kt:43)");
        }

        // The cast throws ClassCastException if this local ever holds something other than a
        // ThemeColors; the same holds for every getter and its type.
        ThemeColors themeColors = (ThemeColors) $composer.u(ThemeLocals.getThemeColorsLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return themeColors;
    }

    public final AccentColors getAccentColors(k_2 $composer, int $changed) {
        $composer.U(579460406);
        if (n_2.H()) {
            n_2.P(579460406, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-accentColors> (Theme.kt:46)");
        }

        AccentColors accentColors = (AccentColors) $composer.u(ThemeLocals.getAccentColorsLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return accentColors;
    }

    public final StatusColors getStatusColors(k_2 $composer, int $changed) {
        $composer.U(1264991070);
        if (n_2.H()) {
            n_2.P(1264991070, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-statusColors> (Theme.kt:49)");
        }

        StatusColors statusColors = (StatusColors) $composer.u(ThemeLocals.getStatusColorsLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return statusColors;
    }

    /**
     * Unlike the colour getters, this reads from TypographyLocal rather than ThemeLocals.
     */
    public final TextStyles getTextStyles(k_2 $composer, int $changed) {
        $composer.U(1892352235);
        if (n_2.H()) {
            n_2.P(1892352235, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-textStyles> (Theme.kt:55)");
        }

        TextStyles textStyles = (TextStyles) $composer.u(TypographyLocal.getTextStylesLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return textStyles;
    }

    public final CategoryColors getCategoryColors(k_2 $composer, int $changed) {
        $composer.U(-221905110);
        if (n_2.H()) {
            n_2.P(-221905110, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-categoryColors> (Theme.kt:52)");
        }

        CategoryColors categoryColors = (CategoryColors) $composer.u(ThemeLocals.getCategoryColorsLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return categoryColors;
    }

    /**
     * Reads from DimensionsLocal, whose factory builds a Dimensions from h_2.f(28).
     */
    public final Dimensions getDimensions(k_2 $composer, int $changed) {
        $composer.U(-472892279);
        if (n_2.H()) {
            n_2.P(-472892279, $changed, -1, "com.renletro.dreemhealth.ui.core.theme.Theme.<get-dimensions> (Theme.kt:58)");
        }

        Dimensions dimensions = (Dimensions) $composer.u(DimensionsLocal.getDimensionsLocal());
        if (n_2.H()) {
            n_2.O();
        }

        $composer.J();
        return dimensions;
    }
}
