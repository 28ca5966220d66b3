/*
 * Bundles the engine's answer to a load with the access used to make it. The secondary
 * constructors adapt EPUB and PDF load responses, and resource-provider loads, to the primary
 * constructor.
 */
package app.reader

import app.epub.EpubPublicationData
import app.publication.PublicationData
import app.reader.PublicationAccess.PublicationRequest
import app.reader.PublicationAccess.ResourceRequest
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.readingsystem.base.ReaderPublicationData
import xml.encryption.XmlEncryptionEntry

/**
 * What the engine answered to a load: the publication's data and how its content is reached.
 * A reader publication is built from it.
 */
class LoadResult(
    val publicationId: Int,
    val publicationAccess: PublicationAccess,
    val publicationData: PublicationData,
    val readerPublicationData: ReaderPublicationData,
    val encryptionEntries: List<XmlEncryptionEntry> = emptyList(),
) {
    /**
     * The EPUB and PDF responses are separate types, so each has its own constructor. Both keep
     * the request as the access and leave encryptionEntries empty.
     */
    internal constructor(request: PublicationRequest, response: ReadingSystemEngineIncomingResponse.LoadEpub) :
        this(response.publicationId, request, response.publication, response.readerPublication)

    internal constructor(request: PublicationRequest, response: ReadingSystemEngineIncomingResponse.LoadPdf) :
        this(response.publicationId, request, response.publication, response.readerPublication)

    /**
     * Mind the order: readerPublication comes before publication here, but after it in the primary
     * constructor.
     */
    constructor(
        id: Int,
        request: ResourceRequest,
        readerPublication: ReaderPublicationData,
        publication: EpubPublicationData,
        encryptionEntries: List<XmlEncryptionEntry>,
    ) : this(id, request, publication, readerPublication, encryptionEntries)
}
