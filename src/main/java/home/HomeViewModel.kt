package home

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.migrate.ContentLoadUseCase
import app.task.fetch
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * The signed-in home: it refreshes the user's data (patient, insurances, settings, providers,
 * appointments, conversations) when it is created and again each time the app comes back to the
 * foreground, and keeps the selected tab.
 */
class HomeViewModel : BaseViewModel<HomeViewState, HomeUserAction, UiEvent>(HomeViewState(isLoading = true)) {

    private val contentLoadUseCase: ContentLoadUseCase by inject()

    init {
        refresh()
    }

    override fun handleAction(action: HomeUserAction) {
        when (action) {
            HomeUserAction.ScreenStarted -> refresh()
            is HomeUserAction.TabSelected -> updateState { copy(selectedItemIndex = action.index) }
            HomeUserAction.DialogDismissed -> updateState { copy(showDialog = false) }
        }
    }

    /**
     * The loader ends with the first refresh whatever its outcome; a failed refresh keeps the
     * data already stored and opens the info dialog.
     */
    private fun refresh() {
        viewModelScope.launch {
            val result = contentLoadUseCase.fetch()
            updateState { copy(isLoading = false, showDialog = showDialog || result.isFailure) }
        }
    }
}
