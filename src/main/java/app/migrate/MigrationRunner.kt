/*
 * Runs a one-time credential migration when the app's build number changes, using a build number
 * kept in a qualified PrefsStore. The stored value is compared with the current build, and the
 * current build is then written back for the next run.
 */
package app.migrate

import app.auth.domain.CredentialRepository
import app.di2.diQualifier
import app.prefs.PrefsStore
import app.task.ValueTask
import com.renletro.core.log.Log
import org.koin.core.component.inject

class MigrationRunner : ValueTask<MigrationRunner.BuildNumberParams, Unit>() {
    data class BuildNumberParams(val buildNumber: Int)

    private val buildNumberStore by inject<PrefsStore>(diQualifier())
    private val credentialStore by inject<CredentialRepository>()

    override suspend fun run(params: BuildNumberParams) {
        when (val lastBuildNumber = buildNumberStore.getValue("build_number")) {
            params.buildNumber -> {
                // nothing to do
            }
            else -> {
                Log.e("Migration $lastBuildNumber -> ${params.buildNumber}")
                // A null means no build number was ever stored. For example, a stored 10_650
                // moving to 10_900 triggers migrate, but 10_800 does not, since until excludes the
                // upper bound.
                if ((null == lastBuildNumber) ||
                    (10_500 until 10_800).contains(lastBuildNumber)) {
                    credentialStore.migrate()
                }
            }
        }

        /**
         * Written on every run, even when unchanged; if migrate throws, this line is never
         * reached.
         */
        buildNumberStore.putValue("build_number", params.buildNumber)
    }
}
