package app.auth.di

import c6.a_2
import org.koin.dsl.module

fun authModule() = module {
    // Registered once under authQualifier, so consumers must request it with that same qualifier.
    single(authQualifier) { a_2(get(), "auth") }
}
