/*
 * Produces a BodyConverter for a given kotlinx.serialization format.
 */
package app.codec;

import kotlinx.serialization.SerialFormat;

public interface ConverterFactory {

    BodyConverter create(SerialFormat kType);

}
