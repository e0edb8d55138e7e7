/*
 * Adds fixed vertical gaps between stacked composables; the JvmName annotation pins the JVM class
 * holding VerticalSpacer to SpacerKt, whatever the Kotlin file is called.
 */
@file:JvmName("SpacerKt")

package ui.core.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Written as the Kotlin that SpacerKt.java was compiled from (a Dp parameter is not callable from
 * Java); callers know it as VerticalSpacer.
 *
 * Starts from Modifier, so no caller modifier applies and height is the only size input.
 */
@Composable
fun VerticalSpacer(height: Dp) {
    Spacer(Modifier.height(height))
}
