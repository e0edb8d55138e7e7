/*
 * Builds the text styles that AppTheme.getTextStyles reads. First, two k_2 values are built, each
 * by l_2.a over p_2.b entries that pair a FontResources font with an A_2.q value. Here k_2 is the
 * Q0 type, not the Q one that AppTheme takes as its composer. createTextStyles then makes nineteen
 * U_2 values, each naming one of those two k_2 values, and packs them in order into a TextStyles.
 * Outside code reaches the styles through the I0_2 from getTextStylesLocal. bodyTextStyles is also
 * exposed directly through getBodyTextStyles, while displayTextStyles stays private.
 */
package app.theme;

import M0.U_2;

import Q.I0_2;
import Q.w_2;

import Q0.A_2;
import Q0.k_2;
import Q0.l_2;
import Q0.p_2;
import Q0.v_2;

import X0.g_2;

import resources.FontResources;

/**
 * Abstract, so it cannot be instantiated; all members are static and are set up once when the
 * class initialises, in the textual order of the field declarations.
 */
public abstract class TypographyLocal {


    /**
     * Four p_2.b entries: displayFontPrimary with A_2.q.d(), displayFontSecondary with A_2.q.c(),
     * displayFontSecondaryStyled with A_2.q.c() plus v_2.b.a() as its third argument, and
     * displayFontTertiary with A_2.q.a(). The styled entry passes 8 as its last int where the
     * others pass 12. Fifteen of the nineteen U_2 values in createTextStyles name this k_2: the
     * first thirteen and the last two. A change to any entry here therefore reaches nearly every
     * text style.
     */
    private static final k_2 displayTextStyles= l_2.a(p_2.b(
            FontResources.displayFontPrimary,
       A_2.q.d(), 0, 0, 12, (Object) null), p_2.b(FontResources.displayFontSecondary,
       A_2.q.c(), 0, 0, 12, (Object) null), p_2.b(FontResources.displayFontSecondaryStyled,
       A_2.q.c(), v_2.b.a(), 0, 8, (Object) null), p_2.b(FontResources.displayFontTertiary,
       A_2.q.a(), 0, 0, 12, (Object) null));

    /**
     * Three p_2.b entries: bodyFontPrimary with A_2.q.c(), bodyFontSecondary with A_2.q.e() and
     * bodyFontTertiary with A_2.q.a(), all with 12 as the last int. Like displayTextStyles, it is
     * declared above textStylesLocal. Java runs static initialisers in textual order, so both
     * fields are already set before w_2.f receives the lambda, and createTextStyles cannot see
     * them as null even if the lambda runs during class initialisation. Moving either field below
     * textStylesLocal loses that guarantee. Four U_2 values use it: the two entries passing 14 and
     * the two passing 12.
     */
    private static final k_2 bodyTextStyles= l_2.a(p_2.b(FontResources.bodyFontPrimary,
       A_2.q.c(), 0, 0, 12, (Object) null), p_2.b(FontResources.bodyFontSecondary,
       A_2.q.e(), 0, 0, 12, (Object) null), p_2.b(FontResources.bodyFontTertiary,
       A_2.q.a(), 0, 0, 12, (Object) null));

    /**
     * w_2.f receives the factory as a lambda rather than a finished TextStyles, and each run of
     * createTextStyles builds fresh U_2, M0.A_2 and g_2 objects, so two runs share none of them.
     */
    private static final I0_2 textStylesLocal= w_2.f(() -> createTextStyles());

    /**
     * The nineteen U_2 values reach TextStyles by position, so their order fixes which slot each
     * one fills. All share one shape: a first Z0.w_2 value as the second argument (48 down to 11),
     * an A_2.q value third, a font k_2 sixth, a second Z0.w_2 value eighteenth, then a new
     * M0.A_2(false), a new g_2 and 15073241. The second values are 52, 48, 38, 33.6, 33.6, 29, 26,
     * 26, 27, 27, 24, 24, 18, 16, 16, 14.4 and 16. Fractional values go through Z0.w_2.b, whole
     * ones through Z0.w_2.d; for 28 and 12 the second value is 1.2 times the first.
     */
    private static final TextStyles createTextStyles() {
        return new TextStyles(
                new U_2(0, Z0.w_2.d(48),
                        A_2.q.a(), null, null, displayTextStyles, null, 0, null, null, null,
                        0, null, null,
                        null, 0, 0,
                        Z0.w_2.d(52), null,
                        new M0.A_2(false),
                new g_2(
                        g_2.a_2.b.a(),
                        g_2.d_2.b.a(),
                        null),
                0, 0,
                null, 15073241, null),
                new U_2(0,
                        Z0.w_2.d(40),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(48), null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0,
                        Z0.w_2.d(32),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(38), null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0,
                        Z0.w_2.d(28),
                        A_2.q.c(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.b(33.6), null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        28),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.b(33.6), null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        24),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(29),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        20),
                        A_2.q.d(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(26),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        20),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(26),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        18),
                        A_2.q.c(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(27),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        18),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(27),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        16),
                        A_2.q.c(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(24),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.c(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(16),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(24),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        13),
                        A_2.q.c(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(18),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(14), A_2.q.c(),
                        null, null, bodyTextStyles, null, 0, null, null, null,
                        0, null, null, null, 0, 0, Z0.w_2.d(16), null,
                        new M0.A_2(false),
                new g_2(
                        g_2.a_2.b.a(),
                        g_2.d_2.b.a(),
                        null),
                0, 0,
                null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        14),
                        A_2.q.a(),
                        null, null, bodyTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(16),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        12),
                        A_2.q.e(),
                        null, null, bodyTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.b(14.4),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        12),
                        A_2.q.c(),
                        null, null, bodyTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        Z0.w_2.d(16),
                        null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15073241, null),
                new U_2(0, Z0.w_2.d(
                        11),
                        A_2.q.c(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        0, null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15204313, null),
                new U_2(0, Z0.w_2.d(
                        11),
                        A_2.q.a(),
                        null, null, displayTextStyles, null, 0, null, null,
                        null, 0, null, null, null, 0, 0,
                        0, null,
                        new M0.A_2(false),
                        new g_2(
                                g_2.a_2.b.a(),
                                g_2.d_2.b.a(),
                                null),
                        0, 0,
                        null, 15204313, null));
    }

    /**
     * Returns, on every call, the bodyTextStyles instance set when the class initialised;
     * displayTextStyles has no getter here.
     */
    public static final k_2 getBodyTextStyles() {
        return bodyTextStyles;
    }


    /**
     * The TextStyles behind this local has three exceptions to the common shape. Its last two
     * styles, both passing 11, give 0 instead of a second Z0.w_2 value and 15204313 instead of
     * 15073241. The first style passing 16 is the only one that builds its g_2 from g_2.a_2.b.c()
     * instead of a().
     */
    public static final I0_2 getTextStylesLocal() {
        return textStylesLocal;
    }
}
