/*
 * Loads every registered ConverterFactory through ServiceLoader, once, into a list.
 */
package app.codec

import java.util.ServiceLoader

val providers: List<ConverterFactory> = ServiceLoader.load(
    ConverterFactory::class.java,
    ConverterFactory::class.java.classLoader
).iterator().asSequence().toList()
