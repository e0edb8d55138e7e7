/*
 * Turns a NavTransition into the enter, exit, pop-enter and pop-exit animations of a destination.
 * In the cover styles only the covering screen moves: it slides in on push and out on pop, while
 * the screen beneath neither moves nor fades.
 */
package app.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically

/**
 * How a destination comes in and leaves. It is stored by name in the "transition" route argument.
 * A cover transition slides the new screen over the one below, which stays in place, and slides it
 * back out on pop.
 */
enum class NavTransition {
  None,
  CrossDissolve,
  CoverVertical,
  CoverHorizontal,
}

/**
 * The same transitions under the names some graphs use.
 */
typealias TransitionStyle = NavTransition
typealias ScreenTransition = NavTransition

internal fun NavTransition.enterTransition(): EnterTransition = when (this) {
  NavTransition.None -> EnterTransition.None
  NavTransition.CrossDissolve -> fadeIn()
  // The lambda returns the full height as the starting offset, so the screen starts one height
  // below and slides up into place; the horizontal case likewise starts one width to the right.
  NavTransition.CoverVertical -> slideInVertically { height -> height }
  NavTransition.CoverHorizontal -> slideInHorizontally { width -> width }
}

/**
 * The screen being covered stays until the covering one has slid in.
 */
internal fun NavTransition.exitTransition(): ExitTransition = when (this) {
  NavTransition.None -> ExitTransition.None
  NavTransition.CrossDissolve -> fadeOut()
  // A fade that ends at alpha 1 changes nothing visible, so the covered screen stays fully drawn
  // for the length of the fade.
  NavTransition.CoverVertical,
  NavTransition.CoverHorizontal -> fadeOut(targetAlpha = 1f)
}

internal fun NavTransition.popEnterTransition(): EnterTransition = when (this) {
  NavTransition.None -> EnterTransition.None
  NavTransition.CrossDissolve -> fadeIn()
  // The uncovered screen never moved away, so it is simply shown.
  NavTransition.CoverVertical,
  NavTransition.CoverHorizontal -> EnterTransition.None
}

internal fun NavTransition.popExitTransition(): ExitTransition = when (this) {
  NavTransition.None -> ExitTransition.None
  NavTransition.CrossDissolve -> fadeOut()
  NavTransition.CoverVertical -> slideOutVertically { height -> height }
  NavTransition.CoverHorizontal -> slideOutHorizontally { width -> width }
}
