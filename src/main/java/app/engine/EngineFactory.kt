package app.engine

internal interface EngineFactory {
    /**
     * configure defaults to a no-op, so create() needs no arguments.
     */
    fun create(
        configure: EngineContext.() -> Unit = {},
    ): Engine
}
