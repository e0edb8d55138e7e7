package app.common

import java.util.UUID

/**
 * Generates a random [Uuid] instance.
 *
 * This function creates a new [UUID] using the [UUID.randomUUID] method and converts it
 * to the internal [Uuid] type using the [fromJavaUuid] function. The resulting
 * [Uuid] is a universally unique identifier that can be used to distinguish entities.
 *
 * @return A randomly generated [Uuid] instance.
 */
fun randomUuid(): Uuid =
    UUID.randomUUID().fromJavaUuid()

/**
 * Parses a string representation of a UUID and returns a [Uuid] instance.
 *
 * This function takes a string formatted in the standard UUID format and converts it
 * into an internal [Uuid] instance. It parses the string using [UUID.fromString] and
 * transforms the resulting [UUID] to the internal [Uuid] type via [fromJavaUuid].
 *
 * @receiver The string representation of the UUID to be parsed.
 * @return The parsed [Uuid] instance.
 * @throws IllegalArgumentException If the string does not represent a valid UUID.
 */
fun String.parseUuid(): Uuid =
    UUID.fromString(this).fromJavaUuid()

/**
 * Converts a [UUID] from the Java standard library to the internal [Uuid] type.
 *
 * It extracts the most and least significant bits of the given [UUID] and constructs
 * an instance of [Uuid] with those values.
 *
 * @receiver The [UUID] instance to be converted.
 * @return A new [Uuid] instance with the same most and least significant bits as the given [UUID].
 */
fun UUID.fromJavaUuid(): Uuid =
    Uuid(
        mostSignificantBits = mostSignificantBits,
        leastSignificantBits = leastSignificantBits,
    )
