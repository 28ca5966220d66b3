package app.resource

/**
 * The byte range a resource request asks for.
 *
 * @property start index of the first byte of the requested range.
 * @property end index of the last byte of the requested range.
 */
data class ByteRangeRequest(val start: Long, val end: Long?) {
    /**
     * Empty companion object, so extension functions can be attached to the type itself.
     */
    companion object
}
