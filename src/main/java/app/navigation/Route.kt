/*
 * Describes where navigation goes as a path plus arguments. NavRoute aims back at an existing
 * back-stack entry and carries results to it. Share, mail and browser routes have fixed path names
 * and no arguments, and AppNavigator turns them into outside intents.
 */
package app.navigation

import app.common.Uri2
import app.storage2.FilePath

interface Route {
  val path: String
  val arguments: Map<String, Any?>

  class NavRoute(
    route: Route? = null,
    val internal: Boolean = false,
    override val arguments: Map<String, Any?> = emptyMap(),
  ) : Route {
    // Without a route the path is empty, which makes navigateInternal pop to the previous entry.
    override val path = route?.path ?: ""
  }

  class ShareRoute(
    val filePath: FilePath,
    val mimeType: String,
  ) : Route {
    private val routeName = "share"
    override val path get() = routeName
    override val arguments: Map<String, Any?> = mapOf()
  }

  class MailRoute(
    val address: String? = null,
  ) : Route {
    private val routeName = "mail"
    override val path get() = routeName
    override val arguments: Map<String, Any?> = mapOf()
  }

  class BrowserRoute(
    val url: Uri2,
  ) : Route {
    private val routeName = "browser"
    override val path get() = routeName
    override val arguments: Map<String, Any?> = mapOf()
  }
}
