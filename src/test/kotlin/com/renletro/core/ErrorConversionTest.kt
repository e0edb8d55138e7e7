/*
 * Checks that toThrowable builds its message from the error's name and its code.
 */
package com.renletro.core

import errors.toThrowable
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorConversionTest {

    @Test
    fun messageNamesTheErrorAndItsCode() {
        val e = GenericError.Internal().toThrowable()
        assertEquals("Internal (code: GEN-3)", e.message)
    }
}
