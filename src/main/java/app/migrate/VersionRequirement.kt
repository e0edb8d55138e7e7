/*
 * Fetches the minimal and current version strings from the service and compares the app's dotted
 * version with each. It returns Required when the app is below minimal, Recommended when it is
 * below only current, and None otherwise.
 */
package app.migrate

import app.core.Environment
import app.data.api.SingleRepository
import app.fixtures.VersionRequirementLevel
import app.task.ValueTask
import org.koin.core.component.inject

class VersionRequirement : ValueTask<Unit, VersionRequirementLevel>() {

    private val versionService: SingleRepository by inject()
    private val appInfo: Environment by inject()

    override suspend fun run(param: Unit): VersionRequirementLevel {
        val versionJSON = versionService.getVersion()
        // toInt throws NumberFormatException on any non-numeric part, such as a suffixed part like
        // "3-beta".
        val appVersion = appInfo.appVersion.split(".").map { it.toInt() }
        val androidMinVersion = versionJSON.minimal.split(".").map { it.toInt() }
        val androidCurVersion = versionJSON.current.split(".").map { it.toInt() }
        // Minimal is checked first, so an app below both versions gets Required. For example, app
        // 1.4 with minimal 1.5 and current 2.0 gives Required, and app 1.6 gives Recommended.
        val versionRequirement = if (compareVersions(appVersion, androidMinVersion)) {
            VersionRequirementLevel.Required
        } else if (compareVersions(appVersion, androidCurVersion)) {
            VersionRequirementLevel.Recommended
        } else
            VersionRequirementLevel.None

        return versionRequirement
    }

    // True when version1 is lower than version2; missing parts count as 0.
    private fun compareVersions(version1: List<Int>, version2: List<Int>): Boolean {
        // For example, 1.2 against 1.2.1 compares 0 with 1 at index 2 and returns true, while 1.2
        // against 1.2.0 finishes the loop equal and returns false.
        val maxLength = maxOf(version1.size, version2.size)

        for (i in 0 until maxLength) {
            val part1 = version1.getOrElse(i) { 0 }
            val part2 = version2.getOrElse(i) { 0 }
            if (part1 < part2) return true
            if (part1 > part2) return false
        }
        return false
    }

}
