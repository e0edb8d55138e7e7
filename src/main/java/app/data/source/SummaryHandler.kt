/*
 * Takes no input and returns the Conversation from fetch on SimpleRepository, resolved lazily by
 * Koin.
 */
package app.data.source

import app.data.api.SimpleRepository
import app.model.Conversation
import app.task.ValueTask
import org.koin.core.component.inject

class SummaryHandler : ValueTask<Unit, Conversation>() {

    private val service: SimpleRepository by inject()

    override suspend fun handle(unit: Unit): Conversation {
        return service.fetch()
    }

}
