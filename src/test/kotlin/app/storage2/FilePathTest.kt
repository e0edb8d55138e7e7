/*
 * Checks FilePath and the file helpers built on it against a JUnit temporary folder. It covers
 * path resolution, mkdirs refusing an existing directory, recursive delete, read-only opening of a
 * missing file, and FileSink writing one slice of a byte array.
 */
package app.storage2

import app.storage.FileSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FilePathTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun childResolvesAgainstParentsAbsolutePath() {
        val root = FilePath(tmp.root)
        assertEquals(File(tmp.root, "a/b.txt").absolutePath, root.resolve("a").resolve("b.txt").getAbsolutePath2())
    }

    @Test(expected = IOException::class)
    fun mkdirsThrowsWhenDirectoryExists() {
        // The temporary folder's root already exists, so mkdirs must throw here.
        FilePath(tmp.root).mkdirs()
    }

    @Test
    fun deleteRemovesContents() {
        val dir = FilePath(tmp.root).resolve("d")
        dir.mkdirs()
        File(dir.getAbsolutePath2(), "f").writeText("x")
        dir.delete()
        assertFalse(dir.exists())
    }

    @Test(expected = FileNotFoundException::class)
    fun readOnlyOnMissingFileThrows() {
        RandomFile(FilePath(tmp.root).resolve("missing"), RandomFile.AccessMode.ReadOnly)
    }

    @Test
    fun sinkWritesTheGivenSlice() {
        val path = FilePath(tmp.root).resolve("out.bin")
        // Offset 1 and length 2 select bytes 2 and 3 out of the four given.
        FileSink(path).use { it.write(byteArrayOf(1, 2, 3, 4), 1, 2) }
        assertEquals(listOf<Byte>(2, 3), File(path.getAbsolutePath2()).readBytes().toList())
    }
}
