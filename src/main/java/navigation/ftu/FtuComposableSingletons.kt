/*
 * Holds the screen lambdas that FtuNavGraph passes as content to its composable calls, one for
 * each destination. Each lambda is created once, when the object is first used, so every
 * registration reuses the same instance. Most lambdas ignore the NavBackStackEntry. The login and
 * activate-account lambdas read string arguments from its bundle, so they depend on the argument
 * names that Route puts in its maps.
 */
package navigation.ftu

import I8.HelpScreen
import account.flow.AccountActivatedScreen
import account.flow.AccountNotFoundScreen
import account.flow.ActivateAccountScreen
import account.flow.CheckAccountScreen
import account.flow.VerifyAccountScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.auth.model.AuthCredential
import app.login.LoginScreen
import avatar.AvatarScreen
import intro.IntroScreen

internal object FtuComposableSingletons {
    val introLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { IntroScreen() }

    val helpLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { HelpScreen() }

    val checkAccountLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { CheckAccountScreen() }

    val accountNotFoundLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { AccountNotFoundScreen() }

    val avatarLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { AvatarScreen() }

    /**
     * Throws if the entry has no arguments bundle.
     */
    val loginLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            val email = it.arguments!!.getString("email")
            val credential = if (email == null) null else {
                val password = it.arguments!!.getString("password") ?: ""
                AuthCredential.EmailPassword(email = email, password = password)
            }
            LoginScreen(credentials = credential)
        }

    /**
     * Both the bundle and the email argument must be present, or the !! operators throw
     * NullPointerException.
     */
    val activateAccountLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            ActivateAccountScreen(email = it.arguments!!.getString("email")!!)
        }

    val verifyAccountLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { VerifyAccountScreen() }

    val accountActivatedLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { AccountActivatedScreen() }
}
