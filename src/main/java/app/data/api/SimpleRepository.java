package app.data.api;

import za.e_2;

/**
 * Both calls return their result through the continuation.
 */
public interface SimpleRepository {
    Object getVersion(e_2 continuation);

    Object getServerTime(e_2 continuation);
}
