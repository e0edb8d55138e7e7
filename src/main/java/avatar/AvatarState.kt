package avatar

import app.common.Uri2
import app.core.base.ViewState

/**
 * @property [avatarUrl] the uploaded avatar, null until one is set
 */
data class AvatarState(
    val avatarUrl: Uri2? = null,
) : ViewState
