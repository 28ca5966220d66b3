/*
 * Checks that Utf8Hex.codePointIndexToCharIndex maps a code-point index in UTF-8 bytes to a UTF-16
 * char index. Past the end it gives the char length, and on malformed input it gives -1.
 */
package app.buffer

import org.junit.Assert.assertEquals
import org.junit.Test

class Utf8HexTest {
    private fun charIndex(s: String, index: Int) = Utf8Hex.codePointIndexToCharIndex(s.toByteArray(), index)
    private fun charIndex(bytes: IntArray, index: Int) =
        Utf8Hex.codePointIndexToCharIndex(ByteArray(bytes.size) { bytes[it].toByte() }, index)

    @Test
    fun charIndexOfCodePointOnAsciiMultiByteAndMalformedInput() {
        assertEquals(2, charIndex("abc", 2))
        assertEquals(3, charIndex("abc", 9))
        // é and € take one UTF-16 char each, the emoji two
        assertEquals(4, charIndex("é€\uD83D\uDE00x", 3))
        assertEquals(5, charIndex("é€\uD83D\uDE00x", 9))
        // bad continuation byte, overlong form, control character
        assertEquals(1, charIndex(intArrayOf(0x61, 0xc3, 0x28), 1))
        // Index 1 stops before the bad pair, while index 2 needs to decode it and so fails.
        assertEquals(-1, charIndex(intArrayOf(0x61, 0xc3, 0x28), 2))
        assertEquals(-1, charIndex(intArrayOf(0xc0, 0x80), 1))
        assertEquals(-1, charIndex("a\u0001", 9))
        // hexDigitValue accepts the upper-case 'F' as 15.
        assertEquals(listOf(7, 10, 15), "7aF".map(Utf8Hex::hexDigitValue))
    }
}
