package app.data.api;

import app.model.Version;

import kotlin.coroutines.Continuation;

public interface SingleRepository {
    /**
     * The app versions of the server are delivered through the continuation.
     */
    Object getVersion(Continuation<? super Version> continuation);
}
