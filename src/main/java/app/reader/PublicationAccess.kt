package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider

/**
 * How the engine reaches a publication's content: through the bytes of a data source, or through
 * a resource provider's resources.
 */
sealed class PublicationAccess(val publicationId: Int) {
    /**
     * The engine reads the publication from the bytes of dataSource.
     */
    class PublicationRequest(publicationId: Int, val dataSource: RandomAccessDataSource) : PublicationAccess(publicationId)

    /**
     * Content is served from resourceProvider. Only with this kind does LoadResult accept
     * encryption entries.
     */
    class ResourceRequest(publicationId: Int, val resourceProvider: ResourceProvider) : PublicationAccess(publicationId)
}
