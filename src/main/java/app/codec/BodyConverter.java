/*
 * Declares two suspending conversions, each taking a charset, a Ktor TypeInfo and content, and
 * completing through the given Continuation.
 */
package app.codec;

import java.nio.charset.Charset;

import kotlin.coroutines.Continuation;

public interface BodyConverter {

    Object serialize(Charset requestCharset, io.ktor.util.reflect.TypeInfo typeInfo, io.ktor.utils.io.ByteReadChannel content, Continuation $completion);

    Object deserialize(io.ktor.http.ContentType responseHeaders, Charset responseCharset, io.ktor.util.reflect.TypeInfo typeInfo, Object content, Continuation $completion);

}
