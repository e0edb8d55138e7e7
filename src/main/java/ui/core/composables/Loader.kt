/*
 * Shows a looping Lottie animation from a raw resource at 40dp. JvmName keeps the class that Java
 * sees named LoaderKt.
 */
@file:JvmName("LoaderKt")

package ui.core.composables

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.renletro.dreemhealth.R

/**
 * Written as the Kotlin that LoaderKt.java was compiled from (a Dp size is not callable from
 * Java): the loading animation of the raw resource `loader`, looped, 40dp on top of the caller's
 * modifier.
 */
@Composable
fun Loader(modifier: Modifier = Modifier) {
    // The composition loads asynchronously and stays null until it is ready, so the first frames
    // draw nothing.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loader))
    // IterateForever keeps the animation playing for as long as the composable stays in the tree.
    LottieAnimation(
        composition,
        modifier = modifier.size(40.dp),
        iterations = LottieConstants.IterateForever,
    )
}
