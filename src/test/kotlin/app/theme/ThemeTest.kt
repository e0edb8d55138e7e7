/*
 * Renders Theme inside a Robolectric activity and compares the palettes it provides with the light
 * or dark factories, chosen by the night qualifier set per test. The Material primary colour must
 * be the theme palette's intense colour, and the Material error colour must be the status
 * palette's error colour.
 */
package app.theme

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The theme follows the system's mode: every palette, and the Material colours drawn from them. */
@RunWith(AndroidJUnit4::class)
class ThemeTest {

    /**
     * Captures the values read inside the composition, then idles the main looper so the
     * composition has run before the list is returned.
     */
    private fun palettesInTheme(): List<Any> {
        var seen = emptyList<Any>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            Theme {
                seen = listOf(AppTheme.themeColors, AppTheme.accentColors, AppTheme.statusColors, AppTheme.categoryColors,
                    MaterialTheme.colors.primary, MaterialTheme.colors.error)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        return seen
    }

    @Test
    fun lightModeTakesTheLightPalettes() {
        // assertEquals compares palettes with equals, so freshly built factory results must equal
        // the ones the theme holds.
        val colors = ThemeColors.lightColors()
        assertEquals(
            listOf(colors, AccentColors.lightColors(), StatusColors.lightColors(), CategoryColors.lightColors(),
                colors.intense, StatusColors.lightColors().error),
            palettesInTheme(),
        )
    }

    @Config(qualifiers = "night")
    @Test
    fun darkModeTakesTheDarkPalettes() {
        val colors = ThemeColors.darkColors()
        assertEquals(
            listOf(colors, AccentColors.darkColors(), StatusColors.darkColors(), CategoryColors.darkColors(),
                colors.intense, StatusColors.darkColors().error),
            palettesInTheme(),
        )
    }
}
