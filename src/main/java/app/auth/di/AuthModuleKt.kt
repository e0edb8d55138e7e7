/*
 * Registers one auth-qualified KeyValueStore singleton named "auth".
 */
package app.auth.di

import app.storage.KeyValueStore
import org.koin.dsl.module

fun authModule() = module {
    single(authQualifier()) { KeyValueStore(get(), "auth") }
}
