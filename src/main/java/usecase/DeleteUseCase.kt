package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class DeleteUseCase() : ValueTask<DeleteUseCase.Input, Unit>() {
     /**
      * Abstract with no members, so a caller must supply its own subclass.
      */
     abstract class Input(){

    }
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: Input) {
        repository.delete(input)
    }
}
