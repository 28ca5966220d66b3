package com.telnetro.core.io

import java.io.IOException

/**
 * Byte-level random access to a zip archive whose total length is known up front.
 */
interface RandomAccessDataSource {
    /**
     * The total byte length of the underlying archive.
     * The chunks returned from [fetchChunk] together should be equal to a ByteArray of this length.
     */
    val size: Long

    /**
     * Retrieves a chunk of the zip archive defined by the range [startOffset]..[endOffset].
     *
     * @param startOffset First byte offset of the zip archive to retrieve.
     * @param endOffset End byte offset of the zip archive to retrieve.
     */
    @Throws(IOException::class)
    fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray
}
