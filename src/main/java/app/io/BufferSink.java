/*
 * Marker interface that makes a buffer sink also a coroutine scope; it adds no members of its own.
 */
package app.io;

import kotlinx.coroutines.CoroutineScope;

public interface BufferSink extends CoroutineScope {
}
