/*
 * Singleton handle whose dispose does nothing, for callers that must hand back a disposable handle
 * when there is nothing to release.
 */
package app.io;

import kotlinx.coroutines.DisposableHandle;

public final class NonDisposableHandle implements DisposableHandle {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    private NonDisposableHandle() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NonDisposableHandle)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashing consistent with equals, which treats every instance of this
        // class as equal.
        return 207988788;
    }

    public String toString() {
        return "NonDisposableHandle";
    }
}
