/*
 * Defines the app's two font families and the fallback TextStyles used by LocalTextStyles. The
 * display family backs the heading, paragraph and detail styles, and the body family backs the
 * link and overline styles. Every style turns off font padding and uses Trim.None, so each line's
 * height comes from lineHeight alone, with no space trimmed above the first line or below the
 * last. All styles centre glyphs within the line except paragraph, which uses Proportional. Each
 * Highlight style keeps its base style's size and line height but is heavier, and
 * paragraphHighlight also switches to Center. Several line heights are 1.2 times the font size:
 * 28sp gives 33.6sp, and 12sp gives 14.4sp.
 */
@file:JvmName("TypographyLocal")

package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp
import com.renletro.dreemhealth.R

/*
 * Written as the Kotlin that TypographyLocal.java was compiled from (TextStyle, Font and sp take
 * inline-class parameters that Java cannot pass).
 */

/**
 * Four font entries make up the display family. Only the third is italic.
 */
private val displayTextStyles = FontFamily(
    Font(R.font.display_font_primary, FontWeight.Medium),
    Font(R.font.display_font_secondary, FontWeight.Normal),
    Font(R.font.display_font_secondary_styled, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.display_font_tertiary, FontWeight.Bold),
)

/**
 * The body family has three entries. Exposed directly, so callers can build styles outside
 * TextStyles (the app theme's default font family).
 */
val AppFontFamily = FontFamily(
    Font(R.font.body_font_primary, FontWeight.Normal),
    Font(R.font.body_font_secondary, FontWeight.SemiBold),
    Font(R.font.body_font_tertiary, FontWeight.Bold),
)

/**
 * The same FontFamily object as AppFontFamily, so changing AppFontFamily also changes every style
 * built on it. Compose picks the entry whose weight matches the style's: smallestLink asks for
 * SemiBold and gets body_font_secondary, smallLink and overline ask for Normal and get
 * body_font_primary, and smallLinkHighlight asks for Bold and gets body_font_tertiary.
 */
private val bodyTextStyles = AppFontFamily

/**
 * The lambda defers building TextStyles, so the many TextStyle objects are created only when this
 * local's default is needed.
 */
val LocalTextStyles: ProvidableCompositionLocal<TextStyles> = staticCompositionLocalOf { createTextStyles() }

/**
 * TextStyles takes its nineteen styles in order; the two detail styles keep the default line
 * height.
 */
private fun createTextStyles() = TextStyles(
    h1 = TextStyle(
        fontSize = 48.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 52.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h2 = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 48.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h3 = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 38.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h4 = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = displayTextStyles,
        lineHeight = 33.6.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h4Highlight = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 33.6.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h5 = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 29.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h6 = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = displayTextStyles,
        lineHeight = 26.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h6Highlight = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 26.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h7 = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = displayTextStyles,
        lineHeight = 27.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    h7Highlight = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 27.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    paragraph = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = displayTextStyles,
        lineHeight = 24.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Proportional, LineHeightStyle.Trim.None),
    ),
    paragraphHighlight = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        lineHeight = 24.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    paragraphSmall = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = displayTextStyles,
        lineHeight = 18.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    smallLink = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = bodyTextStyles,
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    smallLinkHighlight = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = bodyTextStyles,
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    smallestLink = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = bodyTextStyles,
        lineHeight = 14.4.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    overline = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = bodyTextStyles,
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    detailText = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = displayTextStyles,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
    detailTextHighlight = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = displayTextStyles,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
    ),
)
