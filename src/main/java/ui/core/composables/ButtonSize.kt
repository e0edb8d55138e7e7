/*
 * Each size bundles height, side padding and border width, which all shrink from Large to Tiny;
 * only Large fills the available width.
 */
package ui.core.composables

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The sizes of a text button: Large spans the width it is given, the others wrap their label.
 */
enum class ButtonSize(
    val fillMaxWidth: Boolean,
    val height: Dp,
    val horizontalPadding: Dp,
    val borderWidth: Dp,
) {
    Large(fillMaxWidth = true, height = 56.dp, horizontalPadding = 24.dp, borderWidth = 2.dp),
    Medium(fillMaxWidth = false, height = 48.dp, horizontalPadding = 20.dp, borderWidth = 2.dp),
    /**
     * Example: a Small button is 40dp high, has 16dp of horizontal padding and a 1.5dp border.
     */
    Small(fillMaxWidth = false, height = 40.dp, horizontalPadding = 16.dp, borderWidth = 1.5.dp),
    Tiny(fillMaxWidth = false, height = 32.dp, horizontalPadding = 12.dp, borderWidth = 1.dp),
}
