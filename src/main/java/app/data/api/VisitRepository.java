/*
 * Declares suspend-style reads and updates of Settings. Each update method hands back the Tutorial
 * or Security2 value it was given a type for.
 */
package app.data.api;

import app.model.Settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface VisitRepository {
    Object refresh(boolean forceRefresh, Continuation<? super Settings> continuation);

    Object updateTutorial(Settings.Tutorial tutorial, Continuation<? super Settings.Tutorial> continuation);

    Object saveSecurity(Settings.Security2 security, Continuation<? super Settings.Security2> continuation);

    /**
     * Drops the stored settings.
     */
    Object publish(Continuation<? super Unit> continuation);
}
