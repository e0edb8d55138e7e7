package app.json

import com.apollographql.apollo.api.DefaultUpload
import com.apollographql.apollo.api.json.MapJsonWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** RecordingJsonWriter and PathCollector. */
class AppJsonTest {
    @Test
    fun anUploadIsRecordedUnderItsPathAndWrittenAsNull() {
        val upload = DefaultUpload.Builder().content("x").fileName("a.txt").build()
        val target = MapJsonWriter()
        val writer = RecordingJsonWriter(target)
        writer.beginObject().name("variables").beginObject().name("file").value(upload)
        writer.name("n").value(2).endObject().endObject()

        assertEquals(mapOf("variables" to mapOf("file" to null, "n" to 2)), target.root())
        assertEquals(setOf("variables.file"), writer.values.keys)
        assertSame(upload, writer.values["variables.file"])
    }

    @Test
    fun pathTakesIndicesOfArraysAndNamesOfObjectsUpToCount() {
        val stack = intArrayOf(3, 1, 5, 3)
        val names = arrayOf<String?>("data", null, null, "ignored")
        val indices = intArrayOf(0, 4, 0, 0)
        assertEquals(listOf("data", 4), PathCollector.collectPath(3, stack, names, indices))
    }
}
