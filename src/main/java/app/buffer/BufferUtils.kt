/*
 * Extension helpers that reach into okio's internal Buffer segments and Options trie, so
 * visibility checks are suppressed for the file. readUtf8Line consumes one line once the caller
 * has found its '\n'. selectPrefix matches the buffered bytes against an Options trie without
 * consuming any of them. It walks the circular segment list starting at head, and it treats coming
 * back round to head as the end of the data.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.buffer

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

object BufferUtils {
    private val HEX_DIGIT_BYTES = "0123456789abcdef".asUtf8ToByteArray()
    val hexDigitBytes: ByteArray get() = HEX_DIGIT_BYTES

    /**
     * newline is the index of the '\n'; when the byte before it is '\r' both are dropped, e.g.
     * "ab\r\n" with newline 3 reads "ab" and skips 2, while "ab\n" with newline 2 reads "ab" and
     * skips 1.
     */
    fun Buffer.readUtf8Line(newline: Long) = when {
        newline > 0 && this[newline - 1] == '\r'.code.toByte() -> readUtf8(newline - 1L).also { skip(2) }
        else -> readUtf8(newline).also { skip(1) }
    }

    // Walks the trie of the options over the buffered bytes. Returns the matched index, -1 when nothing
    // matches, or -2 when the buffer ends inside a candidate and selectTruncated is set.
    fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
        // An empty buffer has no bytes to match, so the result is either a truncation or no match.
        val h = head ?: return if (selectTruncated) -2 else -1
        var data = h.data
        var pos = h.pos
        var limit = h.limit
        var result = -1
        val trie = options.trie
        var triePos = 0
        // The segment being read; it becomes null once reading wraps back to head, so the next
        // pass only records the current node's result and then stops.
        var fullBufferSeg: Segment? = h

        reading@ while (true) {
            // Each trie node starts with a step count and the option index ending there, or -1
            // when the prefix so far is not an option.
            val step = trie[triePos++]
            val possibleResult = trie[triePos++]
            if (possibleResult != -1) result = possibleResult
            if (fullBufferSeg == null) break
            var nextStep = 0
            if (step < 0) {
                // Scan: a run of bytes that must all match
                val rangeLimit = triePos + step * -1
                while (true) {
                    val b = data[pos++].toInt() and 0xff
                    if (b != trie[triePos++]) return result
                    val rangeExhausted = triePos == rangeLimit
                    if (pos == limit) {
                        val s = fullBufferSeg!!.next!!
                        fullBufferSeg = s
                        s.let { pos = it.pos; data = it.data; limit = it.limit }
                        if (s === h) {
                            // The data ran out in the middle of a scan, so the walk ends as
                            // truncated.
                            if (!rangeExhausted) break@reading
                            fullBufferSeg = null
                        }
                    }
                    if (rangeExhausted) {
                        // After the literal bytes comes a pointer: a non-negative value is the
                        // option index, and a negative value is the negated trie position of the
                        // next node.
                        nextStep = trie[triePos]
                        break
                    }
                }

            } else {
                // Select: one byte chooses among the listed candidates
                val b = data[pos++].toInt() and 0xff
                // The candidate bytes fill step entries; each one's next pointer sits step entries
                // after it.
                val t = triePos + step
                while (true) {
                    // When the byte is not among the candidates, the walk returns the longest
                    // option matched so far.
                    if (triePos == t) return result
                    if (b == trie[triePos]) {
                        nextStep = trie[triePos + step]
                        if (pos == limit) {
                            val s = fullBufferSeg!!.next!!
                            fullBufferSeg = s
                            s.let { pos = it.pos; data = it.data; limit = it.limit }
                            if (s === h) {
                                fullBufferSeg = null
                            }
                        }
                        break
                    }
                    triePos++
                }
            }
            if (nextStep >= 0) return nextStep
            triePos = -nextStep
        }
        // The walk reaches this point only when the data ran out; selectTruncated then reports -2
        // even if a shorter option already matched.
        return when {
            selectTruncated -> -2
            else -> result
        }
    }

}
