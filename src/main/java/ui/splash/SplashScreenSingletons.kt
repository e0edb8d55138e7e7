/*
 * Holds two composable lambdas for the splash: the logo image, run in an animated visibility
 * scope, and the screen body that calls showSplashContent.
 */
package ui.splash

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.renletro.dreemhealth.R

internal object SplashScreenSingletons {
    val animatedContent: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        Image(
            painter = painterResource(R.drawable.splash_logo), contentDescription = null,
            contentScale = ContentScale.Crop
        )
    }
    val screenContent: @Composable () -> Unit = {
        showSplashContent()
    }
}
