package app.data.api;

import za.e_2;

public interface SingleRepository {
    /**
     * The current user is delivered through the continuation.
     */
    Object getCurrentUser(e_2 continuation);
}
