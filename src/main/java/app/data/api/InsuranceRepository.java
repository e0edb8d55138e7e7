/*
 * Declares fetching a list of Insurance records as a Kotlin suspend function, with a helper that
 * fills in the omitted refresh flag.
 */
package app.data.api;

import app.model.Insurance;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface InsuranceRepository {
    /**
     * The list is delivered through the continuation, and the returned Object follows the Kotlin
     * suspend convention.
     */
    Object fetchList(boolean forceRefresh, Continuation<? super List<Insurance>> continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object fetchList$default(InsuranceRepository repository, boolean z, Continuation<? super List<Insurance>> continuation, int i2, Object obj) {
            // A non-null trailing argument is rejected, so only plain calls through the interface
            // are forwarded.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchList");
            }
            // For example, mask 1 with z true calls fetchList(false), while mask 0 passes z
            // unchanged.
            return repository.fetchList((i2 & 1) != 0 ? false : z, continuation);
        }
    }
}
