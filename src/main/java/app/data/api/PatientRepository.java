/*
 * Declares suspend-style access to a single Patient. It can be fetched with an optional forced
 * refresh, saved, synced against a FilePath, synced locally, or loaded from local storage. Each
 * result or completion comes back through the Continuation argument.
 */
package app.data.api;

import app.model.Patient;

import app.storage2.FilePath;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

public interface PatientRepository {
    Object fetchItem(boolean forceRefresh, Continuation<? super Patient> continuation);

    Object saveItem(Patient item, Continuation<? super Unit> continuation);

    Object sync(FilePath path, Continuation<? super Unit> continuation);

    Object syncLocal(Continuation<? super Unit> continuation);

    Object loadLocal(Continuation<? super Patient> continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object fetchItem$default(PatientRepository r, boolean z, Continuation<? super Patient> continuation, int i, Object obj) {
            // A non-null trailing argument throws, so only direct interface calls reach fetchItem.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchItem");
            }
            // Mask 1 forces false whatever z holds, and mask 0 keeps z.
            return r.fetchItem((i & 1) != 0 ? false : z, continuation);
        }
    }
}
