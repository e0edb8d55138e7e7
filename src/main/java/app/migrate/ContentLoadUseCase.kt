/*
 * Pulls each repository from Koin lazily, so none is looked up until execute first reaches it. The
 * suspend calls run strictly in order, and an exception from any of them leaves execute, skipping
 * the later refreshes and the conversation setup.
 */
package app.migrate

import app.data.api.InsuranceRepository
import app.data.api.PatientRepository
import app.data.api.ProviderRepository
import app.data.api.SimpleRepository
import app.data.api.VisitRepository
import app.task.ValueUseCase
import chat.messages.cache.ConversationRepository
import org.koin.core.component.get

/**
 * Refreshes the repositories one after another, then syncs the conversations
 * of the entry returned by [SimpleRepository].
 */
class ContentLoadUseCase : ValueUseCase<Unit, Unit>() {

    /**
     * Each lazy delegate asks Koin once, on first access, then reuses that instance.
     */
    private val patientRepository by lazy { get<PatientRepository>() }
    private val insuranceRepository by lazy { get<InsuranceRepository>() }
    private val visitRepository by lazy { get<VisitRepository>() }
    private val providerRepository by lazy { get<ProviderRepository>() }
    private val simpleRepository by lazy { get<SimpleRepository>() }
    private val conversationRepository by lazy { get<ConversationRepository>() }

    override suspend fun execute(input: Unit) {
        patientRepository.fetchItem(true)
        insuranceRepository.fetchList(true)
        visitRepository.refresh(true)
        providerRepository.listAll(true)
        providerRepository.listFavorites(true)
        providerRepository.syncLists(true)
        val entry = simpleRepository.fetch()
        // The conversation repository receives userId as a string but id as it stands.
        conversationRepository.initialize(entry.userId.toString(), entry.id)
    }
}
