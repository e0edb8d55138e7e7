/*
 * Root composable that passes the navigation content held by AppComposables to Theme, so every
 * screen is drawn inside the app theme.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import app.theme.Theme

/**
 * The Kotlin of AppKt.java (kept beside it, out of the build): the app's root, the theme around the
 * navigation host of [AppComposables].
 */
@Composable
fun Content() {
    Theme(content = AppComposables.content)
}
