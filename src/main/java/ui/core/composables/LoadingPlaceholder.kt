/*
 * Provides a pulsing rounded block for content that is still loading, and a flat painter in one
 * fixed colour for images that cannot be shown.
 */
package ui.core.composables

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * A block in the placeholder tone that pulses while the content it stands for loads.
 */
@Composable
fun LoadingPlaceholder(modifier: Modifier = Modifier) {
    // The transition runs for as long as the block is composed.
    val transition = rememberInfiniteTransition(label = "placeholder")
    // Alpha goes from 0.4 to 1 in 800 ms and then reverses, so one full pulse takes 1.6 s.
    val alpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 800), RepeatMode.Reverse),
        label = "placeholder-alpha",
    )
    // alpha wraps the background, so the whole block fades; since the Box has no content, the
    // caller's modifier must give it a size.
    Box(
        modifier = modifier
            .alpha(alpha)
            .background(AppTheme.themeColors.backgroundPlusOne, RoundedCornerShape(8.dp))
    )
}

/**
 * What an image shows when it cannot be loaded: a plain block in a neutral tone.
 */
object ImagePlaceholder {
    /**
     * Created once and shared, so every image that cannot be shown uses the same painter instance.
     */
    val painter: Painter = ColorPainter(Color(0xFFD9D9E0))
}
