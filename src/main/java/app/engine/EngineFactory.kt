/*
 * Contract for building a Ktor client engine from a config block that defaults to making no
 * changes.
 */
package app.engine

import io.ktor.client.engine.HttpClientEngine as Engine
import io.ktor.client.engine.HttpClientEngineConfig as EngineContext

internal interface EngineFactory {
    fun create(
        configure: EngineContext.() -> Unit = {},
    ): Engine
}
