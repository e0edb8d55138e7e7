/*
 * Shows the app's splash screen: a full-screen background image, a radial overlay that opens from
 * the centre and a logo that scales in, or a loading indicator while the state says it is loading.
 * SplashScreen takes state from the injected view model through Screen and passes it to
 * SplashContent. SplashContent turns the dialog buttons and taps into SplashUserAction values that
 * go back to the view model's onUserAction. A recommend-update dialog is shown on top whenever the
 * state asks for it.
 */
package ui.splash

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R
import app.ui.screen.Screen
import app.navigation.RouteOptions
import app.theme.AppTheme
import ui.core.composables.LoadingIndicator
import ui.update.RecommendUpdateDialog
import ext.clickable

@Composable
fun SplashScreen(
    viewModel: UpdateViewModel = koinViewModel()
) {
    // Every navigation event maps to the same options, which clear the back stack; the event
    // itself is not inspected.
    Screen(
        viewModel = viewModel,
        onAction = { navigationEvent ->
            RouteOptions(
                action = RouteOptions.NavAction.ClearStack
            )
        }
    ) { state ->
        SplashContent(viewModel = state, onAction = viewModel::onUserAction)
    }
}

/**
 * Draws nothing until visible is true; after that, a transparent hole in the background colour
 * widens over durationMillis.
 */
@Composable
private fun Overlay(visible: Boolean, durationMillis: Long, modifier: Modifier) {
    // The hidden target is a tiny positive fraction rather than zero, so the gradient radius never
    // reaches zero.
    val overlayColor = AppTheme.colors.background

    // --- Animate radius (0 = hidden hole, 1 = fully revealed) ---
    val radius by animateFloatAsState(
        targetValue = if (visible) 1f else 0.0001f,
        animationSpec = tween(durationMillis.toInt(), 0, LinearEasing),
        label = "overlayRadius"
    )

    if (visible) {
        // The gradient is clear at the centre and turns into the background colour at minDimension
        // times radius. On a 1080×1920 canvas halfway through the animation, that is 540 px from
        // the centre, and everything beyond that distance is fully covered.
        Canvas(modifier = modifier) {
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.Transparent, // visible center
                        overlayColor
                    ),
                    radius = size.minDimension * radius
                )
            )
        }
    }
}

@Composable
private fun SplashContent(
    viewModel: MessagesUiState = MessagesUiState(),
    onAction: (SplashUserAction) -> Unit = {}
) {
    // onCountClick counts taps here, and MultipleClicks is sent only when the count equals exactly
    // 3, so later taps send nothing more.
    var clicks = remember { 0 }
    var flag by remember { mutableStateOf(false) }

    // Runs after the first composition and switches flag on, so the first frame shows only the
    // background and the overlay and logo animations start on the next one.
    LaunchedEffect(flag) {
        flag = true
    }

    val onUpdateNow = { onAction(SplashUserAction.UpdateNow) }
    val onUpdateLater = { onAction(SplashUserAction.UpdateLater) }
    // Reports the third tap on the splash screen
    val onCountClick = {
        clicks += 1
        if (clicks == 3) {
            onAction(SplashUserAction.MultipleClicks)
        }
    }

    // The dialog is composed alongside the content below rather than replacing it.
    if (viewModel.showUpdateDialog) {
        RecommendUpdateDialog(
            onClickNow = onUpdateNow,
            onClickLater = onUpdateLater
        )
    }

    // Taps are not counted while loading, since only the other branch has the clickable box.
    if (viewModel.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        }
    } else {
        Box(
            modifier = Modifier.fillMaxSize().clickable(onClick = onCountClick),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.splash_background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The overlay and the logo share flag, so both start in the same frame; the overlay's
            // length comes from the state's durationMillis.
            Overlay(
                flag,
                viewModel.durationMillis,
                modifier = Modifier.fillMaxSize()
            )
            // The logo scales in from 90 per cent of its size and is drawn above the overlay.
            AnimatedVisibility(
                visible = flag,
                enter = scaleIn(initialScale = 0.9f)
            ) {
                Image(
                    painter = painterResource(R.drawable.splash_logo),
                    contentDescription = null
                )
            }
        }
    }
}

/**
 * The splash content in its initial state, with actions ignored (the preview).
 */
@Composable
internal fun showSplashContent() = SplashContent()
