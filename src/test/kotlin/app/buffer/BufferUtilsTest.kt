@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.buffer

import app.buffer.BufferUtils.readUtf8Line
import app.buffer.BufferUtils.selectPrefix
import app.buffer.SegmentUtils.findSegmentIndex
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.Options
import okio.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class BufferUtilsTest {
    // A copy shares its segment, which a later write does not fill, so each part stays a segment of its own.
    private fun buffer(vararg parts: String) =
        Buffer().apply { for (p in parts) Buffer().writeUtf8(p).copy().let { write(it, it.size) } }

    // options "ab" (0) and "ac" (1): a scan of 'a', then a select of 'b' or 'c'
    private val options = Options.of("ab".encodeUtf8(), "ac".encodeUtf8())

    @Test
    fun readsLinesAndSelectsAcrossSegments() {
        val buf = buffer("ab\r", "\ncd\n", "a", "c")
        // The \r\n is split across two segments and is still read as one line ending, as the next
        // read shows.
        assertEquals("ab", buf.readUtf8Line(3))
        assertEquals("cd", buf.readUtf8Line(2))
        // Matching "ac" across two one-byte segments selects option 1 without consuming it: the
        // skip then drops 'a', leaving 'c', which matches nothing.
        assertEquals(1, buf.selectPrefix(options))
        buf.skip(1)
        assertEquals(-1, buf.selectPrefix(options))
        // A buffer holding only a prefix of an option gives -2 only when selectTruncated is set,
        // otherwise -1.
        assertEquals(-2, buffer("a").selectPrefix(options, selectTruncated = true))
        assertEquals(-1, buffer("a").selectPrefix(options))
    }

    @Test
    fun findsSegmentOfOffset() {
        // The first half lists cumulative segment ends, 3 and 7; offsets 2, 3 and 6 fall in
        // segments 0, 1 and 1.
        val bytes = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(4)), intArrayOf(3, 7, 0, 0))
        assertEquals(listOf(0, 1, 1), listOf(2, 3, 6).map { bytes.findSegmentIndex(it) })
    }
}
