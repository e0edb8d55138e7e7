/*
 * Registers the destinations inside a navDestination block whose variant is ApiEnvironment, which
 * is also the prefix of every Route path. Each composable call pairs a Route instance with its
 * screen lambda from FtuComposableSingletons. Routes that pass a transitionStyle use
 * CoverHorizontal, except Help, which uses CoverVertical. The rest rely on the default of
 * composable.
 */
package navigation.ftu

import androidx.navigation.NavGraphBuilder
import app.navigation.TransitionStyle
import app.navigation.composable
import app.navigation.navDestination

fun NavGraphBuilder.addFtuNavGraph() {
  // Route.path starts with ApiEnvironment.route, so all these paths share the prefix of this
  // block.
  navDestination(variant = ApiEnvironment) {
    addFtuDestinations()
  }
}

private fun NavGraphBuilder.addFtuDestinations() {
  // Intro passes no transitionStyle, so it gets the default of composable.
  composable(
    route = Route.IntroRoute,
    content = FtuComposableSingletons.introLambda
  )
  // Help is the only route that uses CoverVertical.
  composable(
    route = Route.HelpRoute,
    transitionStyle = TransitionStyle.CoverVertical,
    content = FtuComposableSingletons.helpLambda
  )
  composable(
    route = Route.CheckAccountRoute,
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.checkAccountLambda
  )
  composable(
    route = Route.AccountNotFoundRoute,
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.accountNotFoundLambda
  )
  // The no-argument constructor fills email and password with empty strings.
  composable(
    route = Route.LoginRoute(),
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.loginLambda
  )
  // The default constructor sets email to an empty string.
  composable(
    route = Route.ActivateAccountRoute(),
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.activateAccountLambda
  )
  composable(
    route = Route.VerifyAccountRoute,
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.verifyAccountLambda
  )
  // Like Intro, AccountActivated passes no transitionStyle.
  composable(
    route = Route.AccountActivatedRoute,
    content = FtuComposableSingletons.accountActivatedLambda
  )
  composable(
    route = Route.AvatarRoute,
    transitionStyle = TransitionStyle.CoverHorizontal,
    content = FtuComposableSingletons.avatarLambda
  )
}
