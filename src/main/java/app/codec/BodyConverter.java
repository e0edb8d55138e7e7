package app.codec;

import java.nio.charset.Charset;

import za.e_2;

public interface BodyConverter {

    /**
     * Both methods take a trailing $completion argument, so they may return a suspension marker
     * instead of a result.
     */
    Object serialize(Charset requestCharset, ma.a_2 typeInfo, io.ktor.utils.io.g_2 content, e_2 $completion);

    Object deserialize(P9.g_2 responseHeaders, Charset responseCharset, ma.a_2 typeInfo, Object content, e_2 $completion);

}
