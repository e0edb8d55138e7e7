/*
 * Events the avatar screen sends its view model: upload, done, back.
 */
package avatar

import app.common.Uri2

sealed class AvatarUserAction {
  data class UploadAvatar(val url: Uri2) : AvatarUserAction()

  data object Done : AvatarUserAction()

  data object Back : AvatarUserAction()
}
