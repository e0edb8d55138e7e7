/*
 * Keeps four I0_2 holders, made by w_2.f from lambdas over private factories, for the theme,
 * accent, status and category colour classes, and AppTheme reads them through the public getters.
 * Each factory fills its class by position with separate calls to colors.e() on p0_2.b: twelve for
 * ThemeColors, four for StatusColors, three for CategoryColors, and four for AccentColors plus one
 * value from f0_2.a_2.b.
 */
package app.theme;

import Q.I0_2;
import Q.w_2;

import k0.f0_2;
import k0.p0_2;

/**
 * Composition locals holding the theme's colour sets.
 */
public abstract class ThemeLocals {
    /**
     * The factories are static methods, not fields, so these four declarations do not depend on
     * the initialisation order of any other field.
     */
    private static final I0_2 themeColorsLocal = w_2.f(() -> createThemeColors());
    private static final I0_2 accentColorsLocal = w_2.f(() -> createAccentColors());
    private static final I0_2 statusColorsLocal = w_2.f(() -> createStatusColors());
    private static final I0_2 categoryColorsLocal = w_2.f(() -> createCategoryColors());

    private static final AccentColors createAccentColors() {
        // The fifth AccentColors argument is the only value in this class not taken from colors:
        // f0_2.a_2.b called with an empty ta.r_2 array, two 0L values, 0 and 14.
        p0_2.a_2 colors = p0_2.b;
        return new AccentColors(
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            f0_2.a_2.b(f0_2.b, new ta.r_2[0], 0L, 0L, 0, 14, null),
            null);
    }

    private static final CategoryColors createCategoryColors() {
        p0_2.a_2 colors = p0_2.b;
        return new CategoryColors(
            colors.e(),
            colors.e(),
            colors.e(),
            null);
    }

    private static final StatusColors createStatusColors() {
        p0_2.a_2 colors = p0_2.b;
        return new StatusColors(
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            null);
    }

    private static final ThemeColors createThemeColors() {
        p0_2.a_2 colors = p0_2.b;
        return new ThemeColors(
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            colors.e(),
            null);
    }

    public static final I0_2 getThemeColorsLocal() {
        return themeColorsLocal;
    }

    public static final I0_2 getAccentColorsLocal() {
        return accentColorsLocal;
    }

    public static final I0_2 getStatusColorsLocal() {
        return statusColorsLocal;
    }

    public static final I0_2 getCategoryColorsLocal() {
        return categoryColorsLocal;
    }
}
