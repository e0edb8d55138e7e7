/*
 * A Material 3 spinner with no progress argument, so it keeps rotating until it leaves the
 * composition.
 */
package ui.core.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * The spinner shown while a screen waits for its data: 40dp on top of the caller's modifier, in
 * the theme's primary colour. (LoaderKt.Loader draws a loading indicator from the animation file
 * `res/raw/loader.json`.)
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    // The size comes after the caller's modifier, so a size the caller set earlier wins over 40dp.
    CircularProgressIndicator(
        modifier = modifier.size(40.dp),
        color = AppTheme.themeColors.primary,
    )
}
