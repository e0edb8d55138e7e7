package app.json

import com.apollographql.apollo.api.Upload
import com.apollographql.apollo.api.json.JsonNumber
import com.apollographql.apollo.api.json.JsonWriter

/**
 * Forwards every write to the wrapped writer unchanged, except value(Upload), which records the value instead
 * of passing it through. Chained calls return this wrapper, so later writes on the result still
 * pass through it.
 */
class RecordingJsonWriter(private val wrappedWriter: JsonWriter) : JsonWriter {
    val values: MutableMap<String, Upload> = mutableMapOf()
    override fun value(value: Boolean) = apply { wrappedWriter.value(value) }
    override fun value(value: JsonNumber): RecordingJsonWriter = apply { wrappedWriter.value(value) }
    override fun nullValue(): RecordingJsonWriter = apply { wrappedWriter.nullValue() }
    override fun name(name: String): RecordingJsonWriter = apply { wrappedWriter.name(name) }

    // The value is kept under the current path and written as null
    override fun value(value: Upload): RecordingJsonWriter {
        // The key is the wrapped writer's current path, so two values written at the same path
        // keep only the last one.
        values[path] = value
        // nullValue() writes a null in the value's place, which keeps the output's structure valid while
        // the real value stays in values.
        return nullValue()
    }

    override fun close() = wrappedWriter.close()
    override fun flush() = wrappedWriter.flush()
    override val path: String get() = wrappedWriter.path
    override fun beginArray(): RecordingJsonWriter = apply { wrappedWriter.beginArray() }
    override fun endArray(): RecordingJsonWriter = apply { wrappedWriter.endArray() }
    override fun value(value: Int): RecordingJsonWriter = apply { wrappedWriter.value(value) }
    override fun beginObject(): RecordingJsonWriter = apply { wrappedWriter.beginObject() }
    override fun endObject(): RecordingJsonWriter = apply { wrappedWriter.endObject() }
    override fun value(value: Long): RecordingJsonWriter = apply { wrappedWriter.value(value) }
    override fun value(value: Double): RecordingJsonWriter = apply { wrappedWriter.value(value) }
    override fun value(value: String): RecordingJsonWriter = apply { wrappedWriter.value(value) }

}
