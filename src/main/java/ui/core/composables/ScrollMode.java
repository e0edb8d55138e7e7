package ui.core.composables;

import Ca.a_2;
import Ca.b_2;

public enum ScrollMode {
    Default,
    Scroll,
    Overlay;

    /**
     * Built once from values() at class load, so it follows declaration order.
     */
    private static final a_2 entries = b_2.a(values());
}
