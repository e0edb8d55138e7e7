package app.text.extensions

import app.files.FilePath
import nb.e_2
import qb.c_2
import qb.g_2

/**
 * Runs the path string through three conversion steps in a fixed order; each step takes the
 * previous step's result.
 */
fun FilePath.toKotlinType() = path().let(g_2::a).let(c_2.b::a).let(e_2::a)
