package nh

/**
 * An immutable byte string; l returns its bytes.
 */
class h_2(private val data: ByteArray) {
    fun l(): ByteArray = data
}
