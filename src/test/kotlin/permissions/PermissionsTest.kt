/*
 * Checks that toManifestPermissions asks for POST_NOTIFICATIONS for notifications at the SDK level
 * these tests run on, and for nothing once SDK_INT is lowered below Android 13.
 */
package permissions

import android.Manifest
import android.os.Build
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class PermissionsTest {

    @Test
    fun notificationNeedsTheRuntimePermissionFromAndroid13() {
        assertArrayEquals(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            toManifestPermissions(Permission.Notification),
        )
    }

    @Test
    fun notificationNeedsNothingBeforeAndroid13() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so the level is lowered by reflection.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            assertArrayEquals(emptyArray<String>(), toManifestPermissions(Permission.Notification))
        } finally {
            // The saved level is restored in finally so that a failed assertion does not leave the
            // lowered level for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
