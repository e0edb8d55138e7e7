package app.codec;

import tb.l_2;

public interface ConverterFactory {

    /**
     * The converter is built per kType, so it can be specific to that type.
     */
    BodyConverter create(l_2 kType);

}
