package nh

/**
 * A segment of an [e_2]: bytes b until c of a are readable. f is the next segment; the segments
 * of a buffer form a ring.
 */
class v_2(@JvmField val a: ByteArray, @JvmField var b: Int, @JvmField val c: Int) {
    @JvmField
    var f: v_2? = null
}
