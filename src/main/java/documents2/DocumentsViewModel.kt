/*
 * Handles the documents screen's only action, Close, by navigating to NavRoute and then running
 * the FlagUpdater, resolved from Koin on first use, with the documents tutorial route.
 */
package documents2

import app.migrate.FlagUpdater
import app.navigation.Route as Navigation
import app.task.execute
import app.tutorial.Route
import app.core.base.BaseViewModel
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools

class DocumentsViewModel : BaseViewModel<DataStore, DocumentsUserAction, DocumentsView>(DataStore()) {

    private val model: FlagUpdater by lazy(KoinPlatformTools.defaultLazyMode()) { get() }

    override fun onUserAction(action: DocumentsUserAction) {
        when (action) {
            DocumentsUserAction.Close -> {
                navigate(Navigation.NavRoute())
                // Passes an empty lambda, so nothing is done with the callback.
                model.execute(Route.DocumentsRoute) {}
            }
        }
    }

}
