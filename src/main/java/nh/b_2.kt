package nh

object b_2 {
    /**
     * The UTF-8 bytes of the string.
     */
    fun a(s: String): ByteArray = s.toByteArray(Charsets.UTF_8)
}
