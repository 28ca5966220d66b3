package com.telnetro.core.io

import app.resource.ResourceMetadata
import java.io.IOException
import java.io.InputStream

/**
 * A pending resource body; read it once through either asBytes or asInputStream.
 */
interface ResourceResponse {
    /**
     * Metadata for the resource that is being fetched.
     *
     * Note: For large files, this will only return the metadata. The bytes need to be retrieved
     * by calling [asBytes] or by consuming the stream provided by [asInputStream]
     */
    val metadata: ResourceMetadata

    /**
     * Retrieve the bytes of the resource as a single byte array.
     *
     * Care should be taken when calling this function, as resources can become extremely large. It
     * is recommended that you instead consume the body via [asInputStream].
     *
     * @return The resource's contents as a [ByteArray].
     */
    fun asBytes(): ByteArray

    /**
     * Retrieve the bytes of the resource as a stream.
     *
     * @return The resource's contents as an [InputStream]
     */
    fun asInputStream(): InputStream

    /**
     * Cancels the request and abandons the response body.
     */
    @Throws(IOException::class)
    fun abort()
}
