package app.di2

import org.koin.core.module.Module

/**
 * Loads the given scope module (the signed-in session's definitions) together with this module.
 */
fun Module.withScope(scope: Module): Module = apply { includes(scope) }
