package app.json

import e4.E_2
import i4.e_2

/**
 * Forwards every write to the wrapped writer unchanged, except b1, which records the value instead
 * of passing it through. Chained calls return this wrapper, so later writes on the result still
 * pass through it.
 */
class RecordingJsonWriter(private val wrappedWriter: i4.g_2) : i4.g_2 {
    val values: MutableMap<String, E_2> = mutableMapOf()
    override fun F(value: Boolean) = apply { wrappedWriter.F(value) }
    override fun J0(value: e_2): RecordingJsonWriter = apply { wrappedWriter.J0(value) }
    override fun Q(): RecordingJsonWriter = apply { wrappedWriter.Q() }
    override fun T(name: String): RecordingJsonWriter = apply { wrappedWriter.T(name) }

    // The value is kept under the current path and written as null
    override fun b1(value: E_2): RecordingJsonWriter {
        // The key is the wrapped writer's current path, so two values written at the same path
        // keep only the last one.
        values[e()] = value
        // Q() writes a null in the value's place, which keeps the output's structure valid while
        // the real value stays in values.
        return Q()
    }

    override fun close() = wrappedWriter.close()
    override fun e(): String = wrappedWriter.e()
    override fun h(): RecordingJsonWriter = apply { wrappedWriter.h() }
    override fun i(): RecordingJsonWriter = apply { wrappedWriter.i() }
    override fun k0(value: Int): RecordingJsonWriter = apply { wrappedWriter.k0(value) }
    override fun p(): RecordingJsonWriter = apply { wrappedWriter.p() }
    override fun q(): RecordingJsonWriter = apply { wrappedWriter.q() }
    override fun u(value: Long): RecordingJsonWriter = apply { wrappedWriter.u(value) }
    override fun w(value: Double): RecordingJsonWriter = apply { wrappedWriter.w(value) }
    override fun y(value: String): RecordingJsonWriter = apply { wrappedWriter.y(value) }

}
