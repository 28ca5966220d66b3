/*
 * Hand-written UTF-8 decoding and hex-digit helpers. codePointIndexToCharIndex walks UTF-8 bytes,
 * checking each sequence for truncation, bad continuation bytes, overlong forms, surrogates and
 * out-of-range values. It counts code points and UTF-16 units in parallel. Malformed input stops
 * the walk, and the result is still valid only when the stop lands exactly on the requested index.
 * hexDigitValue maps one character of 0-9, a-f or A-F to its value and throws for anything else.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.buffer

import okio.Buffer
import okio.ByteString

object Utf8Hex {
    fun codePointIndexToCharIndex(bs: ByteArray, codePointIndex: Int): Int = charIndexOfCodePoint(bs, codePointIndex)
    fun hexDigitValue(c: Char): Int = parseHexDigit(c)

    // Number of UTF-16 chars before the given code point index, or -1 when the bytes are malformed
    // or contain a control character (other than \n and \r) or the replacement character
    private fun charIndexOfCodePoint(bs: ByteArray, codePointIndex: Int): Int {
        val length = bs.size
        var i = 0
        var size = 0
        // codePoints counts decoded code points and size counts UTF-16 units. Reaching the index
        // returns size before the current character is added, e.g. "aé😀" gives 2 for index 2 and 4
        // for any index past the end.
        var codePoints = 0

        while (i < length) {
            val b = bs[i].toInt()
            if (b >= 0) {
                // The fast-path: all ASCII
                if (codePoints++ == codePointIndex) return size
                if (isRejected(b)) return -1
                size++
                i++
            } else if (b shr 5 == -2) {
                // Two-byte sequence
                if (length <= i + 1) return if (codePoints == codePointIndex) size else -1
                val b1 = bs[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                // b and b1 are sign-extended, and the xor with 0xf80 cancels their high bits, e.g.
                // C3 A9 gives 0xE9 ('é').
                val value = (b shl 6) xor (b1 xor 0xf80)
                // An overlong encoding of an ASCII value is treated as malformed.
                if (value < 0x80) return if (codePoints == codePointIndex) size else -1
                if (codePoints++ == codePointIndex) return size
                if (isRejected(value)) return -1
                size += if (value < 0x10000) 1 else 2
                i += 2
            } else if (b shr 4 == -2) {
                // Three-byte sequence
                if (length <= i + 2) return if (codePoints == codePointIndex) size else -1
                val b1 = bs[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                val b2 = bs[i + 2].toInt()
                if ((b2 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                val value = (b shl 12) xor (b2 xor 0xfffe1f80.toInt() xor (b1 shl 6))
                if (value < 0x800) return if (codePoints == codePointIndex) size else -1
                // Surrogate code points are not valid UTF-8 scalar values.
                if (value in 0xd800..0xdfff) return if (codePoints == codePointIndex) size else -1
                if (codePoints++ == codePointIndex) return size
                if (isRejected(value)) return -1
                size += if (value < 0x10000) 1 else 2
                i += 3
            } else if (b shr 3 == -2) {
                // Four-byte sequence
                if (length <= i + 3) return if (codePoints == codePointIndex) size else -1
                val b1 = bs[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                val b2 = bs[i + 2].toInt()
                if ((b2 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                val b3 = bs[i + 3].toInt()
                if ((b3 and 0xc0) != 0x80) return if (codePoints == codePointIndex) size else -1
                val value = (b shl 18) xor (b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12))
                if (value > 0x10ffff) return if (codePoints == codePointIndex) size else -1
                if (value in 0xd800..0xdfff) return if (codePoints == codePointIndex) size else -1
                // Values below 0x10000 written in four bytes are overlong.
                if (value < 0x10000) return if (codePoints == codePointIndex) size else -1
                if (codePoints++ == codePointIndex) return size
                if (isRejected(value)) return -1
                // Four-byte values are all at least 0x10000, so they take two UTF-16 units (a
                // surrogate pair).
                size += if (value < 0x10000) 1 else 2
                i += 4
            } else {
                // The byte is a continuation byte or a lead byte no sequence starts with.
                return if (codePoints == codePointIndex) size else -1
            }
        }

        return size
    }

    // Control characters other than \n and \r, and the replacement character
    private fun isRejected(codePoint: Int) =
        codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533

    /**
     * Copies byteCount bytes of the backing array, starting at offset, into buffer.
     */
    fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.write(data, offset, byteCount)
    }

    private val HEX_DIGIT_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    val hexDigitChars: CharArray get() = HEX_DIGIT_CHARS

    private val Char.isHexLowerCase get() = code in 97..102
    private val Char.isHexUpperCase get() = code in 65..70
    /**
     * 'a' (97) - 87 = 10, through 'f' = 15.
     */
    private val Char.hexLowerCaseDigit get() = code - 87
    /**
     * 'A' (65) - 55 = 10, through 'F' = 15.
     */
    private val Char.hexUpperCaseDigit get() = code - 55
    private val Char.hexDigit get() = code - '0'.code

    // hex digits = 0-9, a-f, A-F
    private fun parseHexDigit(c: Char) = when {
        c in '0'..'9' -> c.hexDigit
        c.isHexLowerCase -> c.hexLowerCaseDigit
        c.isHexUpperCase -> c.hexUpperCaseDigit
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
