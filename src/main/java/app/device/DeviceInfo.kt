package app.device

import android.os.Environment
import android.os.StatFs
import app.cache.LocalCacheConfig

/**
 * Fits settings to the device the app runs on.
 */
object DeviceInfo {
    private const val BYTES_PER_MB = 1024L * 1024L

    /**
     * A copy of [config] whose maximum cache size is no larger than the free space of the device's
     * data storage. Where the free space can't be read, the size is kept.
     */
    fun getInfo(config: LocalCacheConfig): LocalCacheConfig {
        val freeMb = try {
            // Free bytes are cut down to whole megabytes. Any exception thrown while reading the
            // free space leaves freeMb null.
            StatFs(Environment.getDataDirectory().path).availableBytes / BYTES_PER_MB
        } catch (e: Exception) {
            null
        }
        // For example, with a 500 MB limit, 200 MB free gives 200 and 800 MB free keeps 500; 0 MB
        // free lies outside 1 until 500, so 500 stays too.
        val maxSizeMb = if (freeMb != null && freeMb in 1 until config.maxSizeMb) freeMb else config.maxSizeMb
        return config.copy(maxSizeMb = maxSizeMb).also { it.isEnabled = config.isEnabled }
    }
}
