/*
 * Releases the wrapped ExoPlayer when the disposable effect that returned it leaves composition.
 */
package ui.core.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaseEffect(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
