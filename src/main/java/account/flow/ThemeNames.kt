/*
 * Each name is a getter that reads the theme value on every access, so a theme change reaches
 * every alias. medium, x and content all give the same padding, and headline and heading1 give the
 * same style.
 */
package account.flow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.theme.Dimensions
import app.theme.TextStyles
import app.theme.ThemeColors

// The names the first-use screens give to theme values: the screen padding, the title and body
// text styles, and the title and body text colours.

internal val Dimensions.medium: Dp get() = screenPadding

internal val Dimensions.x: Dp get() = screenPadding

internal val Dimensions.content: Dp get() = screenPadding

internal val TextStyles.headline get() = title

internal val TextStyles.heading1 get() = title

internal val TextStyles.bodyText get() = paragraph

internal val ThemeColors.textHeader: Color get() = title

internal val ThemeColors.textBackground: Color get() = body
