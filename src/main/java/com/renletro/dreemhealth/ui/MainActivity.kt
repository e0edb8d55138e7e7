/*
 * Hosts the Compose UI behind a splash screen and forwards intents to the injected AppNavigator.
 * The process id is saved with instance state and checked on create, so a bundle from another
 * process is dropped.
 */
package com.renletro.dreemhealth.ui

import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.navigation.AppNavigator
import org.koin.android.ext.android.inject
import app.ui.compose.Content

class MainActivity : AppCompatActivity() {
    private val viewModel: AppNavigator by inject()
    private val processId = Process.myPid()

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen().setOnExitAnimationListener { view ->
            view.remove()
        }

        // Discard state that was saved by a different process.
        super.onCreate(if(savedInstanceState?.getInt("PID", processId) == processId) savedInstanceState else null)

        setContent {
            Content()

            // Delivers the launch intent from composition.
            LaunchedEffect(intent) {
                viewModel.onNewIntent(intent)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("PID", processId)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later intents are forwarded only once the navigator reports ready; before that they are
        // dropped.
        if(viewModel.ready) {
            viewModel.onNewIntent(intent)
        }
    }
}
