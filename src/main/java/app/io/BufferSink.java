package app.io;

import coroutines.CoroutineScope;

/**
 * Declares nothing beyond what CoroutineScope provides.
 */
public interface BufferSink extends CoroutineScope {
}
