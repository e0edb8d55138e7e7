package app.codec

import kotlinx.serialization.SerialFormat as Format

/**
 * Collects the converters that the loaded providers create for the given format.
 *
 * @param [format] format to create converters for.
 */
fun applyFormats(format: Format): List<BodyConverter> {
    val converters = mutableListOf<BodyConverter>()
    for (provider in providers) {
        // Null results are skipped, so the list may be empty; order follows providers.
        val converter = provider.create(format)
        if (converter != null) converters.add(converter)
    }
    return converters
}
