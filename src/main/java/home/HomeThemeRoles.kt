/*
 * Aliases theme tokens under the bottom bar's role names; each getter returns an existing token,
 * so pointing an alias elsewhere restyles whatever reads it without touching the theme.
 */
package home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import app.theme.AccentColors
import app.theme.AppTheme
import app.theme.TextStyles
import app.theme.ThemeColors

// The theme roles the home screen's bottom bar reads, under the names it uses: the bar's top line
// is the separator tone, the selected tab takes the primary colour and the others the faint text
// tone; the badge is the accent with the on-primary colour on it; tab labels are the small link
// style, highlighted when selected.

val AppTheme.accents: AccentColors
    @Composable @ReadOnlyComposable get() = palette

val AccentColors.badge: Color get() = accent

val ThemeColors.navigationBorder: Color get() = separator
val ThemeColors.navigationSelected: Color get() = primary
val ThemeColors.navigationUnselected: Color get() = tertiaryText
val ThemeColors.badgeContent: Color get() = onPrimary

val TextStyles.labelSelected: TextStyle get() = smallLinkHighlight
val TextStyles.labelRegular: TextStyle get() = smallLink
