/*
 * Draws a round, bordered avatar. Coil loads the image from the uri asynchronously, and the
 * placeholder drawable stands in during previews and when loading fails. JvmName keeps the class
 * that Java sees named AvatarKt.
 */
@file:JvmName("AvatarKt")

package ui.core.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.common.Uri2
import app.theme.AppTheme
import coil3.compose.rememberAsyncImagePainter
import com.renletro.dreemhealth.R

/**
 * Written as the Kotlin that AvatarKt.java was compiled from (a Dp size is not callable from
 * Java). In inspection mode only the placeholder is shown, else the image of [uri] is loaded with
 * the placeholder as error; a null uri gives a null model rather than the string "null". Size 64
 * is set before the clip and the 2dp border, so a caller's size wins.
 */
@Composable
fun Avatar(uri: Uri2?, modifier: Modifier = Modifier) {
    // Previews load nothing from the network, so the placeholder is drawn directly.
    val painter: Painter = if (LocalInspectionMode.current) {
        painterResource(R.drawable.avatar_placeholder)
    } else {
        val model = uri?.toString()
        val error = painterResource(R.drawable.avatar_placeholder)
        // No loading placeholder is passed, so nothing is drawn while the image loads; only a
        // failure shows the error painter.
        rememberAsyncImagePainter(model, error = error)
    }
    // A null content description marks the image as decorative, so accessibility services skip it.
    Image(
        painter,
        null,
        modifier
            .size(64.dp)
            .clip(CircleShape)
            .border(2.dp, AppTheme.colors.border, CircleShape),
        contentScale = ContentScale.Crop,
    )
}
