/*
 * Embeds a control-free Media3 PlayerView in Compose that starts playing the given uri on its own.
 * The composition remembers a single ExoPlayer. Separate effects match its volume to muted, reload
 * the media when uri changes, pause and resume it with the host lifecycle, and release it when the
 * composable leaves.
 */
package ui.core.composables

import android.net.Uri
import android.util.Xml
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import ext.LifecycleEffect as lifecycleEffect

@Composable
fun VideoPlayer(uri: Uri, modifier: Modifier = Modifier, muted: Boolean = false, fixedWidth: Boolean = false) {
    val context = LocalContext.current

    val player = remember {
        ExoPlayer.Builder(context).run { setMediaSourceFactory(DefaultMediaSourceFactory(context)) }.build()
    }

    LaunchedEffect(muted) {
        player.setVolume(if (muted) 0f else 1f)
    }
    lifecycleEffect(player) {
        when (it) {
            Lifecycle.Event.ON_RESUME -> player.play()
            Lifecycle.Event.ON_PAUSE -> player.pause()
            else -> Unit
        }
    }
    LaunchedEffect(uri) {
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }
    // Keyed on the remembered player, so this runs once per composition. The returned
    // PlayerReleaseEffect releases the player on dispose, and after that the player must not be
    // used.
    DisposableEffect(player) {
        player.setPlayWhenReady(true)
        player.setRepeatMode(2)
        PlayerReleaseEffect(player)
    }

    AndroidView(factory = {
        PlayerView(context, run {
            // PlayerView gets its view attributes from an XML resource turned into an
            // AttributeSet, rather than from an inflated layout.
            val parser = context.resources.getXml(com.renletro.dreemhealth.R.xml.player_view_attributes)

            // Move to the root element so its attributes can be read
            try {
                parser.next()
                parser.nextTag()
            } catch (e: Exception) {
            }
            Xml.asAttributeSet(parser)
        }).apply {
            setBackground(null)
            setPlayer(player)
            setUseController(false)
            // 1 = fixed width, 2 = fixed height
            setResizeMode(if (fixedWidth) 1 else 2)
        }
    }, modifier = modifier)
}
