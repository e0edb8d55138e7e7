/*
 * Maps each permission the app asks for to the Android runtime permissions that must be requested,
 * which depends on the device's SDK level.
 */
package permissions

import android.Manifest
import android.os.Build

/**
 * A permission the app asks the user for.
 */
enum class Permission {
    Notification,
}

/**
 * The runtime permissions behind [permission] on this device. Notifications need no runtime
 * permission before Android 13, so there the list is empty and the request counts as granted.
 */
internal fun toManifestPermissions(permission: Permission): Array<String> = when (permission) {
    Permission.Notification -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        emptyArray()
    }
}
