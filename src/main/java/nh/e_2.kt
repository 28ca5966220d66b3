package nh

import java.io.EOFException

/**
 * A byte buffer kept as a ring of [v_2] segments that starts at a. Each write adds a segment.
 */
class e_2 {
    @JvmField
    var a: v_2? = null
    private var tail: v_2? = null
    private var size = 0L

    /**
     * The byte at pos, counted from the start of the buffer.
     */
    fun O(pos: Long): Byte {
        if (pos < 0 || pos >= size) throw IndexOutOfBoundsException("pos=$pos size=$size")
        var s = a!!
        var offset = pos
        while (offset >= s.c - s.b) {
            offset -= s.c - s.b
            s = s.f!!
        }
        return s.a[s.b + offset.toInt()]
    }

    /**
     * Removes byteCount bytes and decodes them as UTF-8.
     */
    fun C0(byteCount: Long): String {
        if (byteCount > size) throw EOFException()
        val bytes = ByteArray(byteCount.toInt())
        var done = 0
        var s = a
        while (done < bytes.size) {
            val n = minOf(bytes.size - done, s!!.c - s.b)
            s.a.copyInto(bytes, done, s.b, s.b + n)
            done += n
            s = s.f
        }
        skip(byteCount)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * Removes byteCount bytes from the start.
     */
    fun skip(byteCount: Long) {
        if (byteCount > size) throw EOFException()
        var left = byteCount
        while (left > 0) {
            val h = a!!
            val n = minOf(left, (h.c - h.b).toLong()).toInt()
            h.b += n
            left -= n
            size -= n
            if (h.b == h.c) {
                if (h === tail) {
                    a = null
                    tail = null
                } else {
                    a = h.f
                    tail!!.f = h.f
                }
            }
        }
    }

    /**
     * Appends byteCount bytes of source, starting at offset.
     */
    fun write(source: ByteArray, offset: Int, byteCount: Int) {
        if (byteCount == 0) return
        val s = v_2(source.copyOfRange(offset, offset + byteCount), 0, byteCount)
        s.f = a ?: s
        tail?.f = s
        if (a == null) a = s
        tail = s
        size += byteCount
    }
}
