/*
 * Holds composable lambdas as single shared instances. One renders IntroContent with its defaults
 * for previews. The other draws one intro page for the pager: the image, then the title, then the
 * description, all taken from the IntroPage entry at the page index.
 */
package intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.theme.AppTheme
import ui.core.composables.VerticalSpacer

internal object IntroScreenSingletons {
    val previewContentLambda: @Composable () -> Unit = {
        IntroContent()
    }

    /**
     * pageNumber indexes IntroPage.entries directly. This is in range only while the pager's page
     * count equals entries.size, which IntroScreen's getPageCount guarantees.
     */
    val pagerContentLambda: @Composable PagerScope.(Int) -> Unit = { pageNumber ->
        val currentPage = IntroPage.entries[pageNumber]
        Column(
            modifier = Modifier
                .padding(horizontal = AppTheme.dimensions.padding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The weights 2 here and 1 on the final Spacer split the height left after the texts
            // and fixed spacers. The image takes two thirds, bottom-aligned, and the spacer takes
            // one third, which lifts the texts off the bottom.
            Image(
                painter = painterResource(currentPage.image),
                contentDescription = null,
                modifier = Modifier.weight(2F),
                alignment = Alignment.BottomCenter
            )
            VerticalSpacer(28.dp)
            Text(
                text = stringResource(currentPage.title),
                color = AppTheme.colors.onBackground,
                style = AppTheme.textStyles.title,
                textAlign = TextAlign.Center
            )
            VerticalSpacer(8.dp)
            Text(
                text = stringResource(currentPage.description),
                color = AppTheme.colors.onBackgroundVariant,
                style = AppTheme.textStyles.body,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.weight(1F))
        }
    }
}
