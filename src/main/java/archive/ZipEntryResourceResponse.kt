package archive

import app.resource.ResourceMetadata
import com.telnetro.core.io.ResourceResponse
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * A zip entry's pending body: [read] runs when the response is resolved, and throws
 * [ArchiveErrors.RequestError] when the archive cannot be read.
 */
internal class ZipEntryResourceResponse(
    override val metadata: ResourceMetadata,
    private val read: () -> ByteArray,
) : ResourceResponse {
    private var aborted = false

    /**
     * Each call runs read again and keeps nothing. abort only fails calls made after it; a read
     * already underway finishes.
     */
    override fun asBytes(): ByteArray {
        if (aborted) throw ArchiveErrors.RequestError("The request for '${metadata.path}' was aborted")
        return read()
    }

    override fun asInputStream(): InputStream = ByteArrayInputStream(asBytes())

    override fun abort() {
        aborted = true
    }
}
