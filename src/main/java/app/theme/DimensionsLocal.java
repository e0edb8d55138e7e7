/*
 * Holds one I0_2 made by w_2.f around a factory that builds a Dimensions from h_2.f(28), exposed
 * through getDimensionsLocal for AppTheme.getDimensions.
 */
package app.theme;

import Q.I0_2;
import Q.w_2;

import Z0.h_2;

public  abstract class DimensionsLocal {
    private static final I0_2 dimensionsLocal= w_2.f(() -> createDimensions());

    private static final Dimensions createDimensions() {
        return new Dimensions(
                h_2.f(28),
                null
        );
    }

    public static final I0_2 getDimensionsLocal() {
        return dimensionsLocal;
    }
}
