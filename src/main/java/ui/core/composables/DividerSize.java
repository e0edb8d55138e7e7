/*
 * Two divider thicknesses; entries caches the constants as a Kotlin EnumEntries list.
 */
package ui.core.composables;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DividerSize {
    Thin,
    Small;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
