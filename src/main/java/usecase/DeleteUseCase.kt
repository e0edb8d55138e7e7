package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class DeleteUseCase() : ValueTask<DeleteUseCase.Input, Unit>() {
     /**
      * Abstract, so a caller must supply its own subclass with the reason for the deletion.
      */
     abstract class Input(){
         abstract val reason: String

    }
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: Input) {
        repository.updateAccount(input.reason)
    }
}
