package com.renletro.core

import com.renletro.core.error.ErrorException
import errors.toThrowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ErrorConversionTest {

    @Test
    fun messageNamesTheErrorAndItsCode() {
        val e = GenericError.Internal().toThrowable()
        assertEquals("Internal (code: GEN-3)", e.message)
    }

    @Test
    fun causeIsTheErrorsCause() {
        val cause = RuntimeException()
        val e = ErrorException(GenericError.Unknown(cause))
        assertSame(cause, e.cause)
        assertEquals("Unknown (code: GEN-1)", e.message)
    }
}
