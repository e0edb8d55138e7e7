/*
 * Lists the fixed content of the join-call tutorial as resource ids, so the screen resolves the
 * drawables and strings itself.
 */
package ui.joincall

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.renletro.dreemhealth.R

/**
 * One page of the join-call tutorial: an illustration, a title and a body text.
 */
data class TutorialPage(
    @DrawableRes val imageRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
)

object TutorialPages {
    /**
     * Three pages at indexes 0 to 2; each names its own drawable and two strings with the same
     * page number.
     */
    val pages = listOf(
        TutorialPage(R.drawable.img_join_call_tutorial_1, R.string.join_call_tutorial_1_title, R.string.join_call_tutorial_1_body),
        TutorialPage(R.drawable.img_join_call_tutorial_2, R.string.join_call_tutorial_2_title, R.string.join_call_tutorial_2_body),
        TutorialPage(R.drawable.img_join_call_tutorial_3, R.string.join_call_tutorial_3_title, R.string.join_call_tutorial_3_body),
    )
}
