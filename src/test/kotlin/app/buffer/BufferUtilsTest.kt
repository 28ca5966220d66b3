package app.buffer

import app.buffer.BufferUtils.readUtf8Line
import app.buffer.BufferUtils.selectPrefix
import app.buffer.SegmentUtils.findSegmentIndex
import nh.b_2
import nh.e_2
import nh.r_2
import nh.x_2
import org.junit.Assert.assertEquals
import org.junit.Test

class BufferUtilsTest {
    private fun buffer(vararg parts: String) =
        e_2().apply { for (p in parts) b_2.a(p).let { write(it, 0, it.size) } }

    // options "ab" (0) and "ac" (1): a scan of 'a', then a select of 'b' or 'c'
    private val options = r_2(intArrayOf(-1, -1, 'a'.code, -4, 2, -1, 'b'.code, 'c'.code, 0, 1))

    @Test
    fun readsLinesAndSelectsAcrossSegments() {
        val buf = buffer("ab\r", "\ncd\n", "a", "c")
        assertEquals("ab", buf.readUtf8Line(3))
        assertEquals("cd", buf.readUtf8Line(2))
        assertEquals(1, buf.selectPrefix(options))
        buf.skip(1)
        assertEquals(-1, buf.selectPrefix(options))
        assertEquals(-2, buffer("a").selectPrefix(options, selectTruncated = true))
        assertEquals(-1, buffer("a").selectPrefix(options))
    }

    @Test
    fun findsSegmentOfOffset() {
        val bytes = x_2(arrayOf(ByteArray(3), ByteArray(4)), intArrayOf(3, 7, 0, 0))
        assertEquals(listOf(0, 1, 1), listOf(2, 3, 6).map { bytes.findSegmentIndex(it) })
    }
}
