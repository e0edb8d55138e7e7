/*
 * Requests runtime permissions by turning a Permission into manifest permission strings and asking
 * for them through ProxyActivity. When there are no strings to request, it returns Granted at
 * once.
 */
package permissions

import android.content.Context
import com.renletro.core.ui.ProxyActivity

/**
 * 通过 ProxyActivity 发起权限请求。
 */
class PermissionRequester(
    private val context: Context,
) {
    suspend fun requestPermissions(permission: Permission): PermissionResult {
        val manifestPermissions = toManifestPermissions(permission)
        if (manifestPermissions.isEmpty()) {
            return PermissionResult.Granted
        }

        return ProxyActivity.withActivity(context) { activity ->
            val result = activity.requestPermissions(manifestPermissions)
            val permissionResult = when {
                // Because all is true on an empty map, an empty result also counts as Granted.
                result.values.all { it } -> PermissionResult.Granted
                else -> PermissionResult.Denied
            }
            permissionResult
        }
    }

}
