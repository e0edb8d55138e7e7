/*
 * Holds the app's text styles as one immutable value and maps role names onto them through
 * getters, so several roles share a style. For example, caption, bodySmall and bodyXS all return
 * paragraphSmall. Getters are read on each access, so a copy() with a new paragraphSmall changes
 * every role built on it.
 */
package app.theme

import androidx.compose.ui.text.TextStyle as U_2

data class TextStyles(
    val h1: U_2,
    val h2: U_2,
    val h3: U_2,
    val h4: U_2,
    val h4Highlight: U_2,
    val h5: U_2,
    val h6: U_2,
    val h6Highlight: U_2,
    val h7: U_2,
    val h7Highlight: U_2,
    val paragraph: U_2,
    val paragraphHighlight: U_2,
    val paragraphSmall: U_2,
    val smallLink: U_2,
    val smallLinkHighlight: U_2,
    val smallestLink: U_2,
    val overline: U_2,
    val detailText: U_2,
    val detailTextHighlight: U_2,
) {
    // Role names the UI kit reads, each one of the styles above.
    val title: U_2 get() = h6Highlight
    val body: U_2 get() = paragraph
    val caption: U_2 get() = paragraphSmall
    val label: U_2 get() = overline
    val footnote: U_2 get() = smallestLink
    val buttonLarge: U_2 get() = paragraphHighlight
    val buttonSmall: U_2 get() = smallLinkHighlight
    val bodySmall: U_2 get() = paragraphSmall
    val subtitle: U_2 get() = h7Highlight
    val heading: U_2 get() = h4Highlight
    val bodyS: U_2 get() = paragraphHighlight
    val bodyXS: U_2 get() = paragraphSmall
    val bodyMedium: U_2 get() = paragraphHighlight
    /** The names the documents screen uses. */
    val titleMedium: U_2 get() = h6Highlight
    val titleSmall: U_2 get() = h7Highlight
    val labelMedium: U_2 get() = overline
}
