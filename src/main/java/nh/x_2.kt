package nh

/**
 * A byte string kept in segments. Z returns the directory: first each segment's cumulative end
 * offset, then each segment's start position in its array. a0 returns the segments.
 */
class x_2(private val segments: Array<ByteArray>, private val directory: IntArray) {
    fun Z(): IntArray = directory

    fun a0(): Array<ByteArray> = segments
}
