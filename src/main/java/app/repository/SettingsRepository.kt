/*
 * Serves settings cache-first: refresh returns the stored copy unless forced. Each update sends
 * one part to the server, then rewrites the whole stored row with that part replaced.
 */
package app.repository

import app.dao.SettingsDataSource
import app.data.api.VisitRepository
import app.data.entity.toDomain
import app.data.entity.toEntity
import app.model.Settings
import app.patient.PatientApi

/**
 * The patient's settings: the biometric login preference and the tutorial flags. The server holds
 * them; the Settings table keeps the last copy.
 */
internal class SettingsRepository(
    private val api: PatientApi,
    private val local: SettingsDataSource,
) : VisitRepository {

    override suspend fun refresh(forceRefresh: Boolean): Settings {
        val cached = local.get()?.toDomain()
        // With nothing stored, even an unforced refresh goes to the server and stores what it
        // gets.
        if (!forceRefresh && cached != null) return cached

        return api.fetchTutorial().also { local.insert(it.toEntity()) }
    }

    override suspend fun updateTutorial(tutorial: Settings.Tutorial): Settings.Tutorial {
        val saved = api.updateTutorial(tutorial)
        // Only the tutorial part changes; the stored security part is kept, or read from the
        // server when nothing is stored yet.
        local.insert(refresh(false).copy(tutorial = saved).toEntity())
        return saved
    }

    override suspend fun saveSecurity(security: Settings.Security2): Settings.Security2 {
        val saved = api.updateBiometricLogin(security)
        // As in updateTutorial, the server's answer, not the argument, is what gets stored and
        // returned.
        local.insert(refresh(false).copy(security = saved).toEntity())
        return saved
    }

    override suspend fun publish() {
        // Only the local table is cleared, so the next refresh has to fetch from the server.
        local.deleteAll()
    }
}
