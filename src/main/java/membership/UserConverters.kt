/*
 * Builds a Sendbird User by passing the UserInfo to its constructor.
 */
package membership

import user.UserInfo
import com.sendbird.android.user.User

internal fun UserInfo.toUser(): User = User(this)
