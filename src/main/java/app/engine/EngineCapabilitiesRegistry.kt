/*
 * Defines the Ktor attribute key under which a mutable map of engine capabilities to values is
 * stored, plus a private set that holds the HTTP timeout capability.
 */
package app.engine

import io.ktor.client.engine.HttpClientEngineCapability as EngineCapability
import io.ktor.client.plugins.HttpTimeoutCapability as DefaultCapability
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

val capabilitiesKey: AttributeKey<MutableMap<EngineCapability<*>, Any>> = AttributeKey(
    "EngineCapabilities",
    TypeInfo(
        Map::class,
        // Falls back to no type when the reflective type cannot be built
        try {
            typeOf<MutableMap<EngineCapability<*>, Any>>()
        } catch (e: Throwable) {
            null
        },
    ),
)

private val supportedFeatures = setOf(DefaultCapability)
