/*
 * Draws the logo drawable at its intrinsic size through Compose's Image. Only the caller's
 * modifier sizes and places it, and screen readers skip it.
 */
package com.renletro.dreemhealth.ui.common

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import resources.drawables.Drawables

/**
 * The app's logo at its own size, as the intro screen shows it; decorative, so it has no content
 * description.
 */
@Composable
fun AppLogo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(Drawables.logo),
        contentDescription = null,
        modifier = modifier,
    )
}
